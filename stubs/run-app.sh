#!/bin/bash
# Stand-in for a device: builds DsppLite with its stand-ins and runs MainActivity under
# Robolectric (stubs/java/.../HostRun.java), typing each line of standard input into the screen.
#   printf 'dspp-tc status\nls /opt/dspp-toolchain\n' | bash stubs/run-app.sh
set -e
cd "$(dirname "$0")/.."
mvn -q -B -Dstyle.color=never test-compile dependency:build-classpath -Dmdep.includeScope=test \
    -Dmdep.outputFile=target/host-classpath.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
    -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/host-classpath.txt)" \
    com.fendalio.dspplite.stubs.HostRun
