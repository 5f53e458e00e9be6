#!/usr/bin/env bash
# Content-server stand-in: refreshes the indexes of stubs/content, then serves it with Python's
# static HTTP server at the address of R.string.baseURL (http://127.0.0.1:8765/#VERSION#/),
# i.e. as http://127.0.0.1:8765/<versionCode>/chantilly/.   PORT and VERSION may be set.
set -eu
stubs=$(cd "$(dirname "$0")/.." && pwd)
python3 "$stubs/server/make_index.py" "$stubs/content" chantilly FR
www=$(mktemp -d)
mkdir -p "$www/${VERSION:-1}"
ln -s "$stubs/content" "$www/${VERSION:-1}/chantilly"
exec python3 -m http.server "${PORT:-8765}" --bind 127.0.0.1 --directory "$www"
