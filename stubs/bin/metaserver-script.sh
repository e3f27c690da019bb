#!/bin/sh
# Stand-in for the event extraction tool's metaserver script that TheBeastBioNLPEventService runs:
#   sh bin/metaserver-script.sh <input dir> <prefix> <model>
# It reads <input dir>/<prefix>.txt and .a1 and writes /tmp/thebeast-metaserver-<user>/result/<prefix>.a2
# (see stubs.thebeast.EventExtractor). Run it from stubs/ (the component's WorkingDirectory) after the build.
STUBS=$(cd "$(dirname "$0")/.." && pwd)
exec java -cp "$STUBS/target/classes" stubs.thebeast.EventExtractor "$@"
