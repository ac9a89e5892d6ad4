#!/usr/bin/env python3
"""Makes src/main/assets/egm96_5deg.bin, the coarse geoid grid read by utils/gps/EGM96.java, from
Debian's proj-data file /usr/share/proj/egm96_15.gtx (the EGM96 geoid on a 15' grid).

Output: 37 rows (latitude -90 to 90) of 72 values (longitude -180 to 175), every 5 degrees,
each a big-endian signed 16-bit geoid height in centimetres."""
import struct
import sys

src = sys.argv[1] if len(sys.argv) > 1 else "/usr/share/proj/egm96_15.gtx"
dst = sys.argv[2] if len(sys.argv) > 2 else "src/main/assets/egm96_5deg.bin"
data = open(src, "rb").read()
lat0, lon0, dlat, dlon, rows, cols = struct.unpack(">4d2i", data[:40])
out = bytearray()
for lat in range(-90, 91, 5):
    for lon in range(-180, 180, 5):
        r = round((lat - lat0) / dlat)
        c = round((lon - lon0) / dlon) % cols
        (h,) = struct.unpack_from(">f", data, 40 + 4 * (r * cols + c))
        out += struct.pack(">h", round(h * 100))
open(dst, "wb").write(out)
