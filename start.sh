#!/usr/bin/env bash
# Starts the app: the local backend, then the manifest's launcher under Robolectric (StartApp),
# which prints what the screen shows and saves target/screenshot.png. APP_SECONDS sets how long it runs.
set -euo pipefail
cd "$(dirname "$0")"
curl -sf "http://127.0.0.1:${PARSE_PORT:-1337}/parse/health" >/dev/null || bash stubs/parse/start.sh
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dapp.seconds="${APP_SECONDS:-20}"
