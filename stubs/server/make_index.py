#!/usr/bin/env python3
"""Content-server stand-in: writes the update indexes of a content tree, in the app's index
format (UTF-8 lines "relative/path,crc32,size").

    make_index.py CONTENT_DIR [TARGET_APP [LANG]]     (defaults: chantilly FR)

- Each route index conf/routes2beDL/<id>-<LANG>.CRC names the files of that route (first column
  of each line); its crc and size columns are rewritten from the files. The start route
  2000-download-<LANG>.CRC is created empty when missing.
- The main index <TARGET_APP>-DL-<LANG>.CRC lists every other file of the tree, the route
  indexes included, except itself and conf/routesDLed/ (the device's own copies).
"""
import os
import sys
import zlib


def entry(root, name):
    with open(os.path.join(root, name), 'rb') as f:
        data = f.read()
    return '%s,%d,%d\n' % (name, zlib.crc32(data), len(data))


def write(path, lines):
    with open(path, 'w', encoding='utf-8', newline='\n') as f:
        f.write(''.join(lines))


def main(root, app='chantilly', lang='FR'):
    main_name = '%s-DL-%s.CRC' % (app, lang)
    routes = os.path.join(root, 'conf', 'routes2beDL')
    os.makedirs(routes, exist_ok=True)
    start = os.path.join(routes, '2000-download-%s.CRC' % lang)
    if not os.path.exists(start):
        write(start, [])
    in_routes = set()
    for name in sorted(os.listdir(routes)):
        if name.upper().endswith('.CRC'):
            path = os.path.join(routes, name)
            with open(path, encoding='utf-8') as f:
                files = [line.split(',')[0] for line in f.read().splitlines() if line.strip()]
            in_routes.update(files)
            write(path, [entry(root, n) for n in files])
    files = []
    for folder, _, names in os.walk(root):
        files += [os.path.relpath(os.path.join(folder, n), root).replace(os.sep, '/') for n in names]
    write(os.path.join(root, main_name), [entry(root, n) for n in sorted(files)
          if n != main_name and n not in in_routes and not n.startswith('conf/routesDLed/')])


if __name__ == '__main__':
    main(*sys.argv[1:])
