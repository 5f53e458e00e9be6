#!/usr/bin/env python3
"""Builds the two archive layouts of an unpacked store (belrirel/, headers/<catId>/, props/), with
fixed entry dates so that the same tree gives the same bytes.

    make_cam.py [STORE_DIR [OUT]]    (defaults: stubs/content/internal/FR/pois stubs/stores/pois)

- OUT.cam: the whole tree in one zip (ZipArchiveCache, FilteredXmlLoader).
- OUT/h.cam: the headers, flat as <catId>-<name>.xml; OUT/i.cam: the items belrirel/<id>.xml
  at the root; OUT/p.cam: props/, when it holds files (JarArchiveCache, ArchiveCacheFactory).
"""
import os
import sys
import zipfile

HERE = os.path.dirname(os.path.abspath(__file__))


def files(root):
    found = []
    for folder, _, names in os.walk(root):
        found += [os.path.relpath(os.path.join(folder, n), root).replace(os.sep, '/') for n in names]
    return sorted(found)


def write(path, entries):
    """entries: (name in the archive, file) pairs."""
    with zipfile.ZipFile(path, 'w', zipfile.ZIP_DEFLATED) as z:
        for name, source in entries:
            info = zipfile.ZipInfo(name, (1980, 1, 1, 0, 0, 0))
            info.compress_type = zipfile.ZIP_DEFLATED
            with open(source, 'rb') as f:
                z.writestr(info, f.read())


def flat(name):
    """headers/<catId>/<file> gives <file> when it starts with "<catId>-", else <catId>-<file>."""
    parts = name.split('/')
    if parts[0] == 'headers' and not parts[-1].startswith(parts[1] + '-'):
        return parts[1] + '-' + parts[-1]
    return parts[-1]


def main(store=os.path.join(HERE, '..', 'content', 'internal', 'FR', 'pois'),
         out=os.path.join(HERE, '..', 'stores', 'pois')):
    names = files(store)
    os.makedirs(out, exist_ok=True)
    write(out + '.cam', [(n, os.path.join(store, n)) for n in names])
    parts = {'h': [n for n in names if n.startswith('headers/')],
             'i': [n for n in names if n.startswith('belrirel/') and n != 'belrirel/LocalCriteria.xml'],
             'p': [n for n in names if n.startswith('props/')]}
    for key, part in parts.items():
        if part:
            write(os.path.join(out, key + '.cam'), [(flat(n), os.path.join(store, n)) for n in part])


if __name__ == '__main__':
    main(*sys.argv[1:])
