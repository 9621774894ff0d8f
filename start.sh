#!/usr/bin/env bash
# Starts the app under Robolectric, its host here, against the stand-in listing page
# (stubs/listing) served on loopback: prints the texts on screen and writes target/screen.png.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8765}
python3 -m http.server "$port" --bind 127.0.0.1 --directory stubs/listing >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dfootprogram.url="http://127.0.0.1:$port/"
