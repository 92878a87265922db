#!/usr/bin/env python3
"""Fails the build when aapt's R.txt gives a resource another value than the committed R.java does.
Usage: python3 build/check-r.py target/R.txt src/main/java/com/lorratec/wifibox/R.java"""
import re, sys

rtxt, rjava = sys.argv[1], sys.argv[2]
java, kind = {}, None
for line in open(rjava, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+) = (0x[0-9a-fA-F]+|\d+);', line)
    if m:
        java[(kind, m.group(1))] = int(m.group(2), 0)
bad = []
for line in open(rtxt, encoding='utf-8'):
    parts = line.split()
    if len(parts) == 4 and parts[0] == 'int':
        key, value = (parts[1], parts[2]), int(parts[3], 0)
        if java.get(key) != value:
            bad.append('%s.%s = %s in R.txt, %s in R.java' % (key[0], key[1], parts[3], java.get(key)))
for b in bad:
    print('R mismatch: ' + b)
sys.exit(1 if bad else 0)
