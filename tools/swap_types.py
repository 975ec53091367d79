#!/usr/bin/env python3
"""Gives two resource types back the type ids that R.java holds.

Debian's aapt insists that "attr" is the first type (id 1), while R.java holds anim as type 1 and
attr as type 3. res/values/public.xml therefore pins attr at 1 and anim at 3, and this script
trades the two ids in the compiled resources.arsc of the .ap_ file: the type names, the type and
type-spec chunks, and every reference to an id of either type.

Usage: swap_types.py FILE.ap_ [A B]   (default A=1, B=3)
"""
import struct, sys, zipfile

def main(path, a=1, b=3):
    with zipfile.ZipFile(path) as z:
        items = [(i, z.read(i.filename)) for i in z.infolist()]
    out = []
    for info, data in items:
        if info.filename == 'resources.arsc':
            data = swap(bytearray(data), a, b)
        out.append((info, bytes(data)))
    with zipfile.ZipFile(path, 'w') as z:
        for info, data in out:
            z.writestr(info, data, compress_type=info.compress_type)

def swap(buf, a, b):
    def ident(v):
        if v >> 24 == 0x7f and (v >> 16) & 0xff in (a, b):
            return (v & 0xff00ffff) | (((b if (v >> 16) & 0xff == a else a)) << 16)
        return v
    def fix_u32(off):
        struct.pack_into('<I', buf, off, ident(struct.unpack_from('<I', buf, off)[0]))
    def fix_value(off):  # Res_value: size u16, res0 u8, dataType u8, data u32
        if buf[off + 3] in (0x01, 0x02, 0x07, 0x08):
            fix_u32(off + 4)
    _, hsize, _ = struct.unpack_from('<HHI', buf, 0)
    pos = hsize
    while pos < len(buf):
        ctype, chsize, csize = struct.unpack_from('<HHI', buf, pos)
        if ctype == 0x0200:  # package
            type_strings = pos + struct.unpack_from('<I', buf, pos + 8 + 4 + 256)[0]
            # type names: string offsets follow the pool header; index = type id - 1
            pool_hsize = struct.unpack_from('<H', buf, type_strings + 2)[0]
            oa, ob = type_strings + pool_hsize + 4 * (a - 1), type_strings + pool_hsize + 4 * (b - 1)
            buf[oa:oa + 4], buf[ob:ob + 4] = buf[ob:ob + 4], buf[oa:oa + 4]
            sub = pos + chsize
            while sub < pos + csize:
                stype, shsize, ssize = struct.unpack_from('<HHI', buf, sub)
                if stype in (0x0201, 0x0202):
                    tid = buf[sub + 8]
                    buf[sub + 8] = b if tid == a else a if tid == b else tid
                if stype == 0x0201:
                    count, start = struct.unpack_from('<II', buf, sub + 12)
                    for i in range(count):
                        eo = struct.unpack_from('<I', buf, sub + shsize + 4 * i)[0]
                        if eo == 0xffffffff:
                            continue
                        e = sub + start + eo
                        esize, flags = struct.unpack_from('<HH', buf, e)
                        if flags & 1:  # a bag: parent, count, then (name, value) maps
                            fix_u32(e + 8)
                            n = struct.unpack_from('<I', buf, e + 12)[0]
                            for m in range(n):
                                fix_u32(e + esize + 12 * m)
                                fix_value(e + esize + 12 * m + 4)
                        else:
                            fix_value(e + esize)
                sub += ssize
        pos += csize
    return buf

if __name__ == '__main__':
    main(sys.argv[1], *(int(x) for x in sys.argv[2:4]))
