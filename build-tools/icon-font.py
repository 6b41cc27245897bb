#!/usr/bin/env python3
"""The app's icon views (MeaIcoMoonTextView) draw their icons as characters of the icomoon font, at
code points that FontAwesome, the font the build copies for it (fonts.txt), has no glyph for.
This adds a cmap subtable (Windows, UCS-4, format 12) to each given font copy, in place, that keeps
the font's own characters and maps each of those code points to the FontAwesome glyph that shows
what the code draws there.
  build-tools/icon-font.py FONT.ttf ...
"""
import struct
import sys

# code point the app draws -> FontAwesome code point whose glyph it shows (what the code draws there)
ICONS = {
    0xe9f4: 0xf041,  # room, location, office address: map-marker
    0xea0f: 0xf073,  # my planner, own appointment: calendar
    0xe9ca: 0xf145,  # booking: ticket
    0xe9cb: 0xf145,  # booking: ticket
    0xea00: 0xf017,  # currently running: clock
    0xea09: 0xf0f3,  # reminder: bell
    0xeb3c: 0xf005,  # favourites: star
    0xea41: 0xf086,  # chat: comments
    0xe9f1: 0xf0e0,  # mail: envelope
    0xea47: 0xf00c,  # checked in: check
    0xe9c2: 0xf02b,  # tag: tag
    0xea7a: 0xf080,  # ask a question, voting, statistics: bar-chart
    0xea3e: 0xf0eb,  # wall of ideas: lightbulb
    0xeb88: 0xf059,  # quiz: question-circle
    0xe99d: 0xf15b,  # file: file
    0xe9ed: 0xf095,  # contact: phone
    0xeb10: 0xf0ac,  # web: globe
    0xea48: 0xf007,  # managing director: user
}


def checksum(data):
    data += b'\0' * (-len(data) % 4)
    return sum(struct.unpack('>%dI' % (len(data) // 4), data)) & 0xffffffff


def format4_map(sub):
    """code point -> glyph of a format 4 subtable."""
    seg = struct.unpack('>H', sub[6:8])[0] // 2
    ends = struct.unpack('>%dH' % seg, sub[14:14 + 2 * seg])
    base = 16 + 2 * seg
    starts = struct.unpack('>%dH' % seg, sub[base:base + 2 * seg])
    deltas = struct.unpack('>%dh' % seg, sub[base + 2 * seg:base + 4 * seg])
    ranges_at = base + 4 * seg
    ranges = struct.unpack('>%dH' % seg, sub[ranges_at:ranges_at + 2 * seg])
    glyphs = {}
    for i in range(seg):
        for c in range(starts[i], ends[i] + 1):
            if c == 0xffff:
                continue
            if ranges[i] == 0:
                g = (c + deltas[i]) & 0xffff
            else:
                at = ranges_at + 2 * i + ranges[i] + 2 * (c - starts[i])
                g = struct.unpack('>H', sub[at:at + 2])[0]
                g = (g + deltas[i]) & 0xffff if g else 0
            if g:
                glyphs[c] = g
    return glyphs


def patch(path):
    font = open(path, 'rb').read()
    count = struct.unpack('>H', font[4:6])[0]
    tables = {}
    for i in range(count):
        tag, _, offset, length = struct.unpack('>4sIII', font[12 + 16 * i:28 + 16 * i])
        tables[tag] = font[offset:offset + length]
    cmap = tables[b'cmap']
    records = []
    for i in range(struct.unpack('>H', cmap[2:4])[0]):
        platform, encoding, offset = struct.unpack('>HHI', cmap[4 + 8 * i:12 + 8 * i])
        fmt = struct.unpack('>H', cmap[offset:offset + 2])[0]
        if fmt < 8:
            length = struct.unpack('>H', cmap[offset + 2:offset + 4])[0]
        else:
            length = struct.unpack('>I', cmap[offset + 4 - 2 * (fmt == 14):offset + 8 - 2 * (fmt == 14)])[0]
        records.append((platform, encoding, cmap[offset:offset + length]))
    unicode_bmp = next(sub for platform, encoding, sub in records if (platform, encoding) == (3, 1) and sub[1] == 4)
    glyphs = format4_map(unicode_bmp)
    for code, awesome in ICONS.items():
        glyphs[code] = glyphs[awesome]
    groups = b''.join(struct.pack('>III', c, c, glyphs[c]) for c in sorted(glyphs))
    full = struct.pack('>HHIII', 12, 0, 16 + len(groups), 0, len(groups) // 12) + groups
    records = sorted([r for r in records if r[:2] != (3, 10)] + [(3, 10, full)], key=lambda r: r[:2])
    head = struct.pack('>HH', 0, len(records))
    offset = 4 + 8 * len(records)
    body = b''
    for platform, encoding, sub in records:
        head += struct.pack('>HHI', platform, encoding, offset + len(body))
        body += sub
    tables[b'cmap'] = head + body
    tables[b'head'] = tables[b'head'][:8] + b'\0\0\0\0' + tables[b'head'][12:]
    tags = sorted(tables)
    out = font[:12]
    offset = 12 + 16 * len(tags)
    data = b''
    for tag in tags:
        if tag == b'head':
            head_offset = offset + len(data)
        out += struct.pack('>4sIII', tag, checksum(tables[tag]), offset + len(data), len(tables[tag]))
        data += tables[tag] + b'\0' * (-len(tables[tag]) % 4)
    out += data
    adjust = (0xb1b0afba - checksum(out)) & 0xffffffff
    out = out[:head_offset + 8] + struct.pack('>I', adjust) + out[head_offset + 12:]
    open(path, 'wb').write(out)


for path in sys.argv[1:]:
    patch(path)
