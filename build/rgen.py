"""Writes each library's R class from its R.txt, with the ids of the linked app (aapt2's R.txt)."""
import os, sys, xml.etree.ElementTree as ET
merged, aardir, out = sys.argv[1:4]
ids = {}
for line in open(merged):
    kind, typ, name, val = line.rstrip('\n').split(' ', 3)
    ids[(typ, name)] = (kind, val)
for lib in sorted(os.listdir(aardir)):
    rtxt = os.path.join(aardir, lib, 'R.txt')
    if not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
        continue
    pkg = ET.parse(os.path.join(aardir, lib, 'AndroidManifest.xml')).getroot().get('package')
    types = {}
    for line in open(rtxt):
        parts = line.split(' ', 3)
        if len(parts) < 3:
            continue
        typ, name = parts[1], parts[2].strip()
        if (typ, name) in ids:
            types.setdefault(typ, {})[name] = ids[(typ, name)]
    path = os.path.join(out, *pkg.split('.'))
    os.makedirs(path, exist_ok=True)
    with open(os.path.join(path, 'R.java'), 'w') as f:
        f.write(f'package {pkg};\n\npublic final class R {{\n')
        for typ, entries in sorted(types.items()):
            f.write(f'  public static final class {typ} {{\n')
            for name, (kind, val) in sorted(entries.items()):
                f.write(f'    public static final {kind} {name} = {val};\n')
            f.write('  }\n')
        f.write('}\n')
