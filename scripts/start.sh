#!/usr/bin/env bash
# Starts the app under Robolectric (its host here) with the stand-in server, driven from the
# terminal: see src/test/java/launcher/Launcher.java for the commands.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
    -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
    org.junit.runner.JUnitCore launcher.Launcher
