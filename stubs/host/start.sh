#!/usr/bin/env bash
# Stand-in for the phone's launcher: builds the app, then starts it in the Phone (Robolectric) with the camera stand-in and a console.
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false "$@" \
    -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/classpath.txt)" \
    standin.host.Console
