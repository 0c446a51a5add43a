"""Build step: puts each AAR's classes on the class path and writes the R class its code reads.

Maven puts no AAR on a class path. This unpacks the classes.jar of every AAR in argv[1] into
argv[2] and, as Android's build does for a library, writes an R class for the AAR's package from
its R.txt into argv[3], giving each resource a fresh id.
"""
import glob
import io
import os
import re
import sys
import zipfile

aars, classes, sources = sys.argv[1:4]
next_id = 0x7f100000
for path in sorted(glob.glob(aars + '/*.aar')):
    aar = zipfile.ZipFile(path)
    jar = zipfile.ZipFile(io.BytesIO(aar.read('classes.jar')))
    jar.extractall(classes, [n for n in jar.namelist() if not n.startswith('META-INF')])
    if 'R.txt' not in aar.namelist():
        continue
    package = re.search(r'package="([^"]+)"', aar.read('AndroidManifest.xml').decode()).group(1)
    types = {}
    for line in aar.read('R.txt').decode().splitlines():
        if not line.strip():
            continue
        kind, rtype, name, value = line.split(' ', 3)
        if kind == 'int[]':
            value = 'new int[] ' + value
        elif rtype != 'styleable':
            value = hex(next_id)
            next_id += 1
        types.setdefault(rtype, []).append(f'        public static {kind} {name} = {value};\n')
    body = ''.join(f'    public static final class {t} {{\n{"".join(f)}    }}\n' for t, f in types.items())
    folder = os.path.join(sources, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w') as out:
        out.write(f'package {package};\n\npublic final class R {{\n{body}}}\n')
