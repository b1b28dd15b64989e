#!/usr/bin/env python3
"""Writes a copy of android.content.Context from android-all without its hidden destroy() method,
for compiling only: the app's activities declare their own protected destroy(), as the public SDK
allows. Usage: public_api.py ANDROID_ALL_JAR OUT_DIR"""
import struct, sys, zipfile, os

SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def strip(data, name, desc):
    pos, count = 8, struct.unpack_from(">H", data, 8)[0]
    pos += 2
    utf8, i = {}, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack_from(">H", data, pos + 1)[0]
            utf8[i] = data[pos + 3:pos + 3 + n].decode("utf-8", "replace")
            pos += 3 + n
        else:
            pos += 1 + SIZES[tag]
        i += 2 if tag in (5, 6) else 1
    pos += 6
    pos += 2 + 2 * struct.unpack_from(">H", data, pos)[0]

    def members(pos):
        out = []
        for _ in range(struct.unpack_from(">H", data, pos)[0]):
            start = pos + 2 if not out else out[-1][1]
            p = start
            _, n, d, attrs = struct.unpack_from(">HHHH", data, p)
            p += 8
            for _ in range(attrs):
                p += 6 + struct.unpack_from(">I", data, p + 2)[0]
            out.append((start, p, utf8[n], utf8[d]))
        return out, (out[-1][1] if out else pos + 2)

    _, pos = members(pos)
    methods, end = members(pos)
    kept = [data[s:e] for s, e, n, d in methods if (n, d) != (name, desc)]
    return data[:pos] + struct.pack(">H", len(kept)) + b"".join(kept) + data[end:]


jar, out = sys.argv[1], sys.argv[2]
entry = "android/content/Context.class"
with zipfile.ZipFile(jar) as z:
    data = z.read(entry)
os.makedirs(os.path.join(out, "android/content"), exist_ok=True)
with open(os.path.join(out, entry), "wb") as f:
    f.write(strip(data, "destroy", "()V"))
