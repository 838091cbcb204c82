#!/usr/bin/env bash
# Builds the app's native libraries (native/*.c) and the stand-ins' (stubs/native/*.c, if any) into
# target/native as lib<name>.so, against Debian's libsodium and libargon2. Run by the Maven build.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out="$root/target/native"
mkdir -p "$out"
for src in "$root"/native/*.c "$root"/stubs/native/*.c; do
    [ -e "$src" ] || continue
    name=$(basename "$src" .c)
    gcc -std=c11 -O2 -Wall -fPIC -shared -I"$root/native" -o "$out/lib$name.so" "$src" -lsodium -largon2
done
