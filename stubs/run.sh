#!/usr/bin/env bash
# Runs the program against the stand-ins on this machine: the website stand-in on 127.0.0.1:8081
# (as the program's HTTP proxy) and one device stand-in on 127.0.0.2, given any further
# RokuDeviceStub options (e.g. --channel SampleChannel=1.0.0, --dev-mode off, --discovery off).
# Needs root (loopback route for SSDP multicast, port 80) and the built jar (mvn -B package).
# The stand-ins stop when the program ends.
set -eu
cd "$(dirname "$0")/.."
ip link set lo multicast on
ip route replace 239.255.255.250/32 dev lo src 127.0.0.1
java stubs/WebsiteStub.java --port 8081 --root stubs/site &
site=$!
java stubs/RokuDeviceStub.java --address 127.0.0.2 --serial YH0001 "$@" &
device=$!
trap 'kill $site $device 2>/dev/null' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8081 -jar target/roku-1.0.jar
