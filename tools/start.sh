#!/usr/bin/env bash
# Start command: builds, then runs the stand-in server and the app from its launcher on Robolectric
# (LaunchApp); type remote keys (up, down, left, right, enter, back) and Return, quit to stop.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test </dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.graphicsMode=NATIVE \
  -Djava.library.path=target/native -Djavax.net.ssl.trustStore=target/stub.p12 \
  -Djavax.net.ssl.trustStorePassword=changeit \
  -cp "target/test-classes:target/classes:$(cat target/test.classpath)" \
  org.junit.runner.JUnitCore com.ixnebex.speedtesttv.LaunchApp
