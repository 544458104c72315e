#!/bin/sh
# XMPP stand-in (test setup): stops the prosody that stubs/xmpp/start.sh RUN_DIR started.
# Usage: stubs/xmpp/stop.sh RUN_DIR
[ -n "$1" ] || { echo "usage: $0 RUN_DIR" >&2; exit 2; }
PIDFILE="$1/data/prosody.pid"
[ -f "$PIDFILE" ] || { echo "prosody not running (no $PIDFILE)"; exit 0; }
PID=$(cat "$PIDFILE")
if kill "$PID" 2>/dev/null; then
    for i in $(seq 1 50); do
        kill -0 "$PID" 2>/dev/null || break
        sleep 0.1
    done
    if kill -0 "$PID" 2>/dev/null; then
        kill -9 "$PID"
    fi
fi
rm -f "$PIDFILE"
echo "prosody stopped"
