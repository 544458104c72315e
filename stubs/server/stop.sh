#!/bin/sh
# Backend stand-in (test code): stops the server that stubs/server/start.sh started.
# Usage, from anywhere: stubs/server/stop.sh [DATA_DIR]   (default target/stub-server)
cd "$(dirname "$0")/../.."
DATA=${1:-target/stub-server}
[ -f "$DATA/server.pid" ] || { echo "backend stand-in not running (no $DATA/server.pid)"; exit 0; }
PID=$(cat "$DATA/server.pid")
if kill "$PID" 2>/dev/null; then
    for i in $(seq 1 50); do
        kill -0 "$PID" 2>/dev/null || break
        sleep 0.1
    done
    if kill -0 "$PID" 2>/dev/null; then
        kill -9 "$PID"
    fi
fi
rm -f "$DATA/server.pid"
echo "backend stand-in stopped"
