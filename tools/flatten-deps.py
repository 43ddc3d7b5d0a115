#!/usr/bin/env python3
"""Flatten an Android (AAR-heavy) dependency graph into a pinned Maven <dependencies> block.

Why: many androidx/Google POMs name AAR dependencies without <type>aar</type>, so Maven
asks for .jar files that do not exist, and hard version ranges ([1.6.1]) conflict under
Maven's nearest-wins. This tool walks the POMs (fetched with `mvn dependency:get`),
resolves every group:artifact to the HIGHEST requested version (as Gradle does), reads
each POM's <packaging> to decide aar vs jar, and prints one <dependency> per artifact.
AARs get <exclusions>*:*</exclusions> (their closure is listed explicitly); jars keep
Maven's transitive resolution.

usage: tools/flatten-deps.py tools/deps.txt            (prints the block)
       tools/flatten-deps.py tools/deps.txt pom.xml    (rewrites the block between the
                                                         BEGIN generated / END generated comments)
deps.txt: one g:a:v[:type] per line (top-level deps), '#' comments, 'pin g:a:v' to force a
version, 'drop g:a' to leave an artifact out.
"""
import os, re, subprocess, sys

M2 = os.path.expanduser('~/.m2/repository')

def vkey(v):
    out = []
    for x in re.split(r'[.\-]', v):
        out.append((0, int(x), '') if x.isdigit() else (-1, 0, x))  # 1.0-rc01 < 1.0
    return out

def pom_path(g, a, v):
    return f'{M2}/{g.replace(".", "/")}/{a}/{v}/{a}-{v}.pom'

def fetch_pom(g, a, v):
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        subprocess.run(['mvn', '-B', '-q', 'dependency:get', f'-Dartifact={g}:{a}:{v}:pom',
                        '-Dtransitive=false'], stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    if not os.path.exists(p):
        sys.exit(f'cannot fetch POM {g}:{a}:{v}')
    return open(p, encoding='utf-8').read()

def tag(x, t):
    m = re.search(rf'<{t}>\s*([^<]*?)\s*</{t}>', x)
    return m.group(1) if m else None

cache = {}
def read_pom(g, a, v):
    key = (g, a, v)
    if key in cache:
        return cache[key]
    s = fetch_pom(g, a, v)
    s = re.sub(r'<!--.*?-->', '', s, flags=re.S)
    body = re.sub(r'<dependencyManagement>.*?</dependencyManagement>', '', s, flags=re.S)
    body = re.sub(r'<build>.*?</build>', '', body, flags=re.S)
    head = re.sub(r'<(dependencies|parent)>.*?</\1>', '', body, flags=re.S)
    packaging = tag(head, 'packaging') or 'jar'
    deps = []
    m = re.search(r'<dependencies>(.*?)</dependencies>', body, flags=re.S)
    for d in re.findall(r'<dependency>(.*?)</dependency>', m.group(1) if m else '', flags=re.S):
        d2 = re.sub(r'<exclusions>.*?</exclusions>', '', d, flags=re.S)
        scope = tag(d2, 'scope') or 'compile'
        if scope not in ('compile', 'runtime') or tag(d2, 'optional') == 'true':
            continue
        dv = tag(d2, 'version')
        if dv is None:
            continue  # managed by a parent: leave it to Maven (jar world)
        dv = dv.replace('${project.version}', v).replace('${version}', v)
        if '${' in dv or tag(d2, 'groupId') == 'org.jetbrains.kotlin':
            continue  # a parent's property, or Kotlin (managed by kotlin-bom): leave it to Maven
        dv = dv.strip('[]()').split(',')[0]
        deps.append((tag(d2, 'groupId'), tag(d2, 'artifactId'), dv, tag(d2, 'type')))
    cache[key] = (packaging, deps)
    return cache[key]

def main():
    roots, pins, drops = [], {}, set()
    for line in open(sys.argv[1]):
        line = line.split('#')[0].strip()
        if not line:
            continue
        if line.startswith('pin '):
            g, a, v = line[4:].split(':'); pins[(g, a)] = v
        elif line.startswith('drop '):
            g, a = line[5:].split(':'); drops.add((g, a))
        else:
            p = line.split(':'); roots.append((p[0], p[1], p[2]))
    chosen = {}
    while True:
        want = {}
        for g, a, v in roots:
            want.setdefault((g, a), set()).add(v)
        seen, queue = set(), [(g, a) for g, a, _ in roots]
        while queue:
            ga = queue.pop()
            if ga in seen or ga in drops:
                continue
            seen.add(ga)
            v = pins.get(ga) or chosen.get(ga) or max(want[ga], key=vkey)
            if ga[0].startswith('org.jetbrains.kotlin') and ga[1].startswith('kotlin-stdlib'):
                continue  # managed by kotlin-bom
            _, deps = read_pom(ga[0], ga[1], v)
            for dg, da, dv, _ in deps:
                want.setdefault((dg, da), set()).add(dv)
                queue.append((dg, da))
        new = {ga: pins.get(ga) or max(vs, key=vkey) for ga, vs in want.items() if ga in seen}
        if new == chosen:
            break
        chosen = new
    out = []
    for (g, a), v in sorted(chosen.items()):
        if g == 'org.jetbrains.kotlin' and a.startswith('kotlin-stdlib'):
            continue
        packaging, _ = read_pom(g, a, v)
        if packaging == 'aar':
            out.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>aar</type>'
                       f'<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')
        else:
            # a jar whose POM names AARs untyped (the IMA SDK): exclude those, they are listed here
            aars = sorted({(dg, da) for dg, da, _, _ in read_pom(g, a, v)[1]
                           if (dg, da) in chosen and read_pom(dg, da, chosen[(dg, da)])[0] == 'aar'})
            ex = ''.join(f'<exclusion><groupId>{dg}</groupId><artifactId>{da}</artifactId></exclusion>' for dg, da in aars)
            ex = f'<exclusions>{ex}</exclusions>' if ex else ''
            out.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{ex}</dependency>')
    block = '\n'.join(out)
    if len(sys.argv) > 2:
        pom = open(sys.argv[2], encoding='utf-8').read()
        pom = re.sub(r'(<!-- BEGIN generated[^\n]*\n).*?(\n\s*<!-- END generated -->)',
                     lambda m: m.group(1) + block + m.group(2), pom, flags=re.S)
        open(sys.argv[2], 'w', encoding='utf-8').write(pom)
    else:
        print(block)

main()
