#!/bin/bash
# Starts the stand-in server, then the app under Robolectric (src/test/java/com/ml/soompi/Launcher.java):
# MHApplication and the manifest's launcher activity, as the system would; prints the visible screen and
# writes target/screenshots/start.png. Build first with the README's test command (or mvn -B install -DskipTests).
set -euo pipefail
cd "$(dirname "$0")/.."
CP=stubs/server/target/classes:$(cd stubs/server && mvn -B -q dependency:build-classpath -Dmdep.outputFile=/dev/stdout)
java -cp "$CP" standin.server.StandInServer &
SERVER=$!
trap 'kill $SERVER' EXIT
mvn -B -q -f app-pom.xml surefire:test -Dtest=Launcher -DfailIfNoTests=false "$@"
