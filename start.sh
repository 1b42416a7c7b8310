#!/usr/bin/env bash
# Builds the game, starts the local stand-in portal server, then the game in MicroEmulator's window.
# Needs an X display; without one: xvfb-run -a ./start.sh
# Its arguments go on to the server: ./start.sh news.txt serves that file as the portal's news.
set -eu
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
cp="target/classes:target/test-classes:$(cat target/cp.txt)"
java -cp "$cp" portal.PortalServer 18080 "$@" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
java -cp "$cp" org.microemu.app.Main --appclassloader system --device emulator/device.xml \
    --propertiesjad game.jad Main
