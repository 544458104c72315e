#!/bin/sh
# XMPP stand-in (test setup, not the real DoctorMobile chat server): starts Debian's prosody on
# 127.0.0.1:5222 (domain "localhost") with the config and auth module of this folder.
# Usage: stubs/xmpp/start.sh RUN_DIR   (config, data, logs and pid file go under RUN_DIR)
# Logins are checked by the backend stand-in (stubs/server), which must run for them to pass.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
[ -n "$1" ] || { echo "usage: $0 RUN_DIR" >&2; exit 2; }
mkdir -p "$1/data" "$1/certs"
RUN=$(cd "$1" && pwd)
if [ -f "$RUN/data/prosody.pid" ] && kill -0 "$(cat "$RUN/data/prosody.pid")" 2>/dev/null; then
    echo "prosody already running (pid $(cat "$RUN/data/prosody.pid"))"
    exit 0
fi
rm -f "$RUN/data/prosody.pid"
sed -e "s#@RUN_DIR@#$RUN#g" -e "s#@XMPP_DIR@#$HERE#g" "$HERE/prosody.cfg.lua.in" >"$RUN/prosody.cfg.lua"
AS=""
if [ "$(id -u)" = 0 ]; then
    chown -R prosody:prosody "$RUN"
    AS="runuser -u prosody --"
fi
nohup $AS prosody --config "$RUN/prosody.cfg.lua" -F >"$RUN/console.log" 2>&1 &
for i in $(seq 1 100); do
    if [ -f "$RUN/data/prosody.pid" ] && ss -ltn | grep -q '127.0.0.1:5222 '; then
        echo "prosody up on 127.0.0.1:5222 (pid $(cat "$RUN/data/prosody.pid"), log $RUN/data/prosody.log)"
        exit 0
    fi
    sleep 0.1
done
echo "prosody did not start; see $RUN/console.log and $RUN/data/prosody.err" >&2
cat "$RUN/console.log" "$RUN/data/prosody.err" >&2 2>/dev/null || true
exit 1
