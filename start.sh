#!/bin/sh
# Starts the game in MicroEmulator's window, with the stand-ins from stubs/: the ad server on
# 127.0.0.1 (the game's HTTP proxy), the SMS service and the silent sound device.
# Build first with: mvn package
cd "$(dirname "$0")"
PORT=${AD_PORT:-8089}
java -cp target/game-stubs.jar stubs.AdServer "$PORT" stubs &
SERVER=$!
trap 'kill $SERVER' EXIT INT TERM
ALSA_CONFIG_PATH="$PWD/stubs/asound.conf" java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
    -cp target/lib/microemulator.jar:target/game-stubs.jar org.microemu.app.Main --quiet --quit \
    --propertiesjad target/game.jad --appclasspath target/game.jar com.garnetor.primary.Midlet
