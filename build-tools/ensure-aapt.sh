#!/bin/sh
# Makes sure Debian's aapt and the framework-res.apk it compiles against are present; installs them when run as root.
FW=/usr/share/android-framework-res/framework-res.apk
if command -v aapt >/dev/null 2>&1 && [ -f "$FW" ]; then exit 0; fi
if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null 2>&1; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get install -y --no-install-recommends aapt android-framework-res \
    || { apt-get update -qq && apt-get install -y --no-install-recommends aapt android-framework-res; } || exit 1
  command -v aapt >/dev/null 2>&1 && [ -f "$FW" ] && exit 0
fi
echo "[ensure-aapt] please run: sudo apt-get install -y aapt android-framework-res" >&2
exit 1
