#!/usr/bin/env bash
# Starts the app as its user would, under Robolectric (its host here): first the stand-ins (the
# backend stand-in and prosody, on 127.0.0.1), then the manifest's Application and its LAUNCHER
# activity. Type commands (screen, tap ID, type ID TEXT, done ID, back, wait MS, shot, quit), or pass
# a script: ./run-app.sh script.txt. A PNG of each screen goes to target/screens/.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile          # also writes target/test.classpath and target/robolectric.jvmargs
RUN=target/run
mkdir -p "$RUN"
stubs/server/start.sh "$RUN/server"
stubs/xmpp/start.sh "$RUN/xmpp"
trap 'stubs/xmpp/stop.sh "$RUN/xmpp"; stubs/server/stop.sh "$RUN/server"' EXIT
CP="target/test-classes:target/classes:$(cat target/test.classpath):target/aar/monitor/classes.jar"
SCRIPT_OPT=()
[ $# -ge 1 ] && SCRIPT_OPT=("-Dapp.script=$1")
# shellcheck disable=SC2046
java $(cat target/robolectric.jvmargs) "${SCRIPT_OPT[@]}" \
  -cp "$CP" org.junit.runner.JUnitCore com.torlelio.doctormobile.AppLauncher
