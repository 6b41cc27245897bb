#!/usr/bin/env bash
# The README's start command: builds, starts the stand-in servers (stubs/server, inside the JVM) and
# the app under Robolectric, then prints what the screen shows.
#   build-tools/start-app.sh [DEEP-LINK] [TEXT-TO-TAP | type:N:TEXT | check:N | mail:ADDRESS ...]
# e.g. build-tools/start-app.sh "" "Guest access"     or     build-tools/start-app.sh "password/<token from a mail>"
set -euo pipefail
cd "$(dirname "$0")/.."
link=${1:-}
[ $# -gt 0 ] && shift
taps=$(IFS='|'; echo "$*")
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dmea.link="$link" -Dmea.taps="$taps"
