#!/bin/sh
# Backend stand-in (test code, not the real DoctorMobile backend): starts stubserver.BackendServer
# in the background on 127.0.0.1:18080 (HTTP) and 127.0.0.1:18081 (order-notice WebSocket).
# Usage, from the project root: stubs/server/start.sh [DATA_DIR]   (default target/stub-server)
# DATA_DIR keeps state.json (delete it to start again from seed.json), outbox.txt (SMS codes),
# media/ (uploads), server.log and server.pid. The classes come from Maven's test class path
# (target/test-classes + target/test.classpath); STUB_SERVER_CP overrides it.
set -e
cd "$(dirname "$0")/../.."
DATA=${1:-target/stub-server}
mkdir -p "$DATA"
if [ -f "$DATA/server.pid" ] && kill -0 "$(cat "$DATA/server.pid")" 2>/dev/null; then
    echo "backend stand-in already running (pid $(cat "$DATA/server.pid"))"
    exit 0
fi
if [ -n "$STUB_SERVER_CP" ]; then
    CP=$STUB_SERVER_CP
elif [ -f target/test.classpath ] && [ -d target/test-classes/stubserver ]; then
    CP=target/test-classes:$(cat target/test.classpath)
else
    echo "no compiled stand-in: build the tests first (target/test-classes, target/test.classpath) or set STUB_SERVER_CP" >&2
    exit 1
fi
# emptied here, not only by the redirection below: the background job may truncate it only after
# the wait loop has already found the previous run's "backend stand-in on" line in it
: >"$DATA/server.log"
nohup java -Djava.awt.headless=true -cp "$CP" stubserver.BackendServer --port 18080 --ws-port 18081 \
    --data "$DATA" --seed stubs/server/seed.json >"$DATA/server.log" 2>&1 &
echo $! >"$DATA/server.pid"
for i in $(seq 1 100); do
    if grep -q '^backend stand-in on' "$DATA/server.log" && kill -0 "$(cat "$DATA/server.pid")" 2>/dev/null; then
        echo "backend stand-in up (pid $(cat "$DATA/server.pid"), log $DATA/server.log)"
        exit 0
    fi
    if ! kill -0 "$(cat "$DATA/server.pid")" 2>/dev/null; then
        break
    fi
    sleep 0.2
done
echo "backend stand-in did not start; see $DATA/server.log" >&2
cat "$DATA/server.log" >&2
exit 1
