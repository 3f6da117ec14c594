#!/usr/bin/env bash
# Builds the mod and the stand-ins, then starts the stand-in dedicated server with the Mixin agent.
# Usage (from the repository root): bash stubs/run.sh [--dir FOLDER] Steve Alex@40,40 ...
# The server works in FOLDER (default: the current folder), which holds config/ and world/.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
dir=.
if [ "${1:-}" = "--dir" ]; then dir=$2; shift 2; fi
mvn -B -q -f "$root/pom.xml" package -DskipTests </dev/null >&2
mkdir -p "$dir" && cd "$dir"
exec java -javaagent:"$root/mod/target/lib/adq-tweaks-stubs-1.0.0.jar" \
  -cp "$root/mod/target/adq_tweaks-1.0.0.jar:$root/mod/target/lib/*" net.minecraft.server.Main "$@"
