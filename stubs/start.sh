#!/usr/bin/env bash
# The start: builds, starts the content-server stand-in (stubs/server/serve.sh) and runs the app
# under Robolectric as a phone would (src/test/java/com/briravio/chantillyDLFR/Start.java): the
# pages it shows go to stdout. "start.sh limousin" runs the second player (LimousinMain). Typed
# lines: a URL (a link tap, through jsGo.go), name.method(args) (a call to the page's bridge),
# "ok", "cancel" (the dialog's buttons), "menu <title>" or "back"; EOF ends.
# "start.sh camera <activity class> <item id>" downloads, then starts that camera screen as the
# second player would for the item; typed lines: "orient <azimuth> <pitch> <roll>", "tap <x> <y>",
# "back"; its result is printed.
set -eu
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/start.classpath </dev/null >&2
bash stubs/server/serve.sh >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/8765) 2>/dev/null; do sleep 0.2; done
java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/start.classpath)" \
  com.briravio.chantillyDLFR.Start "$@"
