#!/usr/bin/env bash
# Builds the app if needed, starts the server stand-in and opens the app in the MicroEmulator
# window, pointed at the stand-in through the JVM's HTTP proxy settings.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${PORT:-8765}"
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
java -Djava.awt.headless=true ${SERVER_OPTS:-} -cp "$CP" RecipeServer "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -Dsms.log="${SMS_LOG:-target/sms.log}" \
     -cp "$CP" org.microemu.app.Main MIDlet
