#!/usr/bin/env python3
"""Resource build, run by Maven at generate-sources (see pom.xml).

1. Unpacks the classes.jar of every AAR in target/aar into target/classes.
2. Copies src/main/res to target/res and adds values/public.xml and values/ids_pinned.xml, which pin the ids of
   the committed R classes (com/main/kdtesla/R.java, com/renritro/soundwave/R.java) for the resources res/ defines.
3. Runs Debian's aapt: target/resources.ap_ (the table Robolectric loads) and target/aapt/R.txt.
4. Writes the R classes of the libraries into target/generated-sources/r: each AAR's package from its R.txt, with
   the app table's id where the table holds the resource; org.achartengine.R with the table's strings.
5. Fails when a committed R id differs from the table.
Usage: prepare.py <framework-res.apk>
"""
import io, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

FRAMEWORK = sys.argv[1] if len(sys.argv) > 1 else '/usr/share/android-framework-res/framework-res.apk'
T = 'target'
COMMITTED_R = ['src/main/java/com/main/kdtesla/R.java', 'src/main/java/com/renritro/soundwave/R.java']
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'integer': 'integer', 'bool': 'bool',
              'style': 'style', 'array': 'array', 'string-array': 'array', 'integer-array': 'array',
              'attr': 'attr', 'plurals': 'plurals', 'drawable': 'drawable'}


def parse_java_r(path):
    ids, typ = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'class (\w+) \{', line)
        if m:
            typ = m.group(1)
            continue
        m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        if m and typ != 'styleable':
            ids[(typ, m.group(1))] = int(m.group(2), 0)
    return ids


def parse_r_txt(text):
    res = []
    for line in text.splitlines():
        parts = line.split(' ', 3)
        if len(parts) == 4:
            res.append(parts)
    return res


def unpack_aars():
    stamp = os.path.join(T, 'aar', '.unpacked')
    aars = sorted(f for f in os.listdir(os.path.join(T, 'aar')) if f.endswith('.aar'))
    for name in aars:
        with zipfile.ZipFile(os.path.join(T, 'aar', name)) as z:
            if not os.path.exists(stamp) and 'classes.jar' in z.namelist():
                with zipfile.ZipFile(io.BytesIO(z.read('classes.jar'))) as cj:
                    for e in cj.namelist():
                        if e.endswith('.class') and not e.startswith('META-INF'):
                            cj.extract(e, os.path.join(T, 'classes'))
            if 'res/' in z.namelist() and name.startswith('ambilwarna'):
                dest = os.path.join(T, 'aar-res', name[:-4])
                if not os.path.isdir(dest):
                    for e in z.namelist():
                        if e.startswith('res/'):
                            z.extract(e, dest)
    open(stamp, 'w').close()
    return aars


def defined_resources(res_dir):
    found = set()
    for d in sorted(os.listdir(res_dir)):
        full = os.path.join(res_dir, d)
        base = d.split('-')[0]
        for f in sorted(os.listdir(full)):
            if base == 'values':
                root = ET.parse(os.path.join(full, f)).getroot()
                for el in root:
                    name = el.get('name')
                    if el.tag == 'item' and el.get('type'):
                        found.add((el.get('type'), name))
                    elif el.tag == 'declare-styleable':
                        for a in el.findall('attr'):
                            if ':' not in a.get('name'):
                                found.add(('attr', a.get('name')))
                    elif el.tag in VALUE_TAGS:
                        found.add((VALUE_TAGS[el.tag], name))
            else:
                found.add((base, f.split('.')[0]))
            if base in ('layout', 'menu', 'xml') and f.endswith('.xml'):
                for m in re.finditer(r'@\+id/(\w+)', open(os.path.join(full, f), encoding='utf-8').read()):
                    found.add(('id', m.group(1)))
    return found


def pin_ids(committed):
    shutil.rmtree(os.path.join(T, 'res'), ignore_errors=True)
    if os.path.isdir('src/main/res'):
        shutil.copytree('src/main/res', os.path.join(T, 'res'))
    os.makedirs(os.path.join(T, 'res', 'values'), exist_ok=True)
    defined = defined_resources(os.path.join(T, 'res'))
    for d in sorted(os.listdir(os.path.join(T, 'aar-res'))) if os.path.isdir(os.path.join(T, 'aar-res')) else []:
        defined |= defined_resources(os.path.join(T, 'aar-res', d, 'res'))
    with open(os.path.join(T, 'res', 'values', 'ids_pinned.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for (typ, name) in sorted(committed):
            if typ == 'id':  # an id that only a layout defines is not yet known when public.xml is read
                f.write('  <item type="id" name="%s"/>\n' % name)
                defined.add(('id', name))
        f.write('</resources>\n')
    with open(os.path.join(T, 'res', 'values', 'public.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for (typ, name), value in sorted(committed.items()):
            if (typ, name) in defined:
                f.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (typ, name, value))
        f.write('</resources>\n')
    return defined


def run_aapt():
    out = os.path.join(T, 'aapt')
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml', '-S', os.path.join(T, 'res')]
    for d in sorted(os.listdir(os.path.join(T, 'aar-res'))) if os.path.isdir(os.path.join(T, 'aar-res')) else []:
        cmd += ['-S', os.path.join(T, 'aar-res', d, 'res')]
    if os.path.isdir('src/main/assets'):
        cmd += ['-A', 'src/main/assets']
    cmd += ['-I', FRAMEWORK, '-F', os.path.join(T, 'resources.ap_'), '-J', out, '--output-text-symbols', out]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.exit('aapt failed:\n' + r.stdout + r.stderr)
    return {(t, n): (k, v) for k, t, n, v in parse_r_txt(open(os.path.join(out, 'R.txt')).read())}


def write_r(package, entries, table, serial):
    """entries: (kind, type, name, value) lines of an R.txt; table: the app's R.txt by (type, name)."""
    types = {}
    for kind, typ, name, value in entries:
        if (typ, name) in table:
            value = table[(typ, name)][1]
        elif kind == 'int' and typ != 'styleable':
            serial[0] += 1
            value = '0x%08x' % (0x7f7f0000 + serial[0])
        types.setdefault(typ, []).append((kind, name, value))
    path = os.path.join(T, 'generated-sources', 'r', *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as f:
        f.write('/* generated by build/prepare.py */\npackage %s;\n\npublic final class R {\n' % package)
        for typ in sorted(types):
            f.write('  public static final class %s {\n' % typ)
            for kind, name, value in types[typ]:
                if kind == 'int[]':
                    value = '{ %s }' % value.strip('{} ')
                f.write('    public static final %s %s = %s;\n' % (kind, name, value))
            f.write('  }\n')
        f.write('}\n')


def main():
    aars = unpack_aars()
    committed = {}
    for p in COMMITTED_R:
        committed.update(parse_java_r(p))
    pin_ids(committed)
    table = run_aapt()
    serial = [0]
    shutil.rmtree(os.path.join(T, 'generated-sources', 'r'), ignore_errors=True)
    for name in aars:
        with zipfile.ZipFile(os.path.join(T, 'aar', name)) as z:
            if 'R.txt' not in z.namelist():
                continue
            m = re.search(r'package="([\w.]+)"', z.read('AndroidManifest.xml').decode('utf-8'))
            entries = parse_r_txt(z.read('R.txt').decode('utf-8'))
            if m and entries:
                write_r(m.group(1), entries, table, serial)
    strings = [(k, t, n, v) for (t, n), (k, v) in sorted(table.items()) if t == 'string']
    write_r('org.achartengine', strings, table, serial)
    wrong = ['%s/%s: R.java 0x%08x, table %s' % (t, n, v, table[(t, n)][1])
             for (t, n), v in sorted(committed.items()) if (t, n) in table and int(table[(t, n)][1], 0) != v]
    if wrong:
        sys.exit('ids differ from the committed R classes:\n' + '\n'.join(wrong))


if __name__ == '__main__':
    main()
