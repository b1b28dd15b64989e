#!/usr/bin/env bash
# The start: builds the app, then runs start.Console under Robolectric (see README.md).
# Commands come from standard input, or from the file given as the first argument.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -DskipTests test-compile </dev/null >&2
mvn -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/cp.txt </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote --add-opens=java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" start.Console "$@"
