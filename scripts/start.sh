#!/bin/bash
# Starts the stand-in server, then the app under Robolectric (src/test/java/com/ml/soompi/Launcher.java):
# MHApplication and the manifest's launcher activity, as the system would; prints the visible screen and
# writes target/screenshots/start.png. Build first with the README's test command (or mvn -B install -DskipTests).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -f stubs/server/pom.xml exec:java &
SERVER=$!
trap 'kill $SERVER 2>/dev/null || true' EXIT
for i in $(seq 1 60); do curl -s -o /dev/null http://127.0.0.1:8089/api/startup.json && break; sleep 0.5; done
mvn -B -q -f app-pom.xml surefire:test -Dtest=Launcher -DfailIfNoTests=false "$@"
