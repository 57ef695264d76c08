#!/usr/bin/env bash
# Starts the app under Robolectric as Android would (BaseApplication from the manifest, then the
# launcher activity from its launch intent) and drives it with typed actions, one a line, read
# from the file given or from standard input (see StartDriver: print, tap, type, back, wait, png).
# Usage: build/start.sh [ACTIONS_FILE] < actions
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
file=${1:-}
if [ -z "$file" ]; then file=$(mktemp); cat > "$file"; fi
case "$file" in /*) ;; *) file=$PWD/$file ;; esac
cd "$root"
mvn -B -q -DbuildDir="${BUILD_DIR:-$root/target}" test -Dtest=StartDriver -Dsurefire.failIfNoSpecifiedTests=false -Djvm="$root/build/phone/bin/java" \
  -Dactions="$file" -DargLine="-Drobolectric.usePreinstrumentedJars=false -Dactions=$file -Xmx3g"
