#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources.

    python3 tools/make_resources.py

Standard library only. Everything is a placeholder in its plainest working
form: solid rectangles for the art, small levels, a short tune. Each format
below is written the way the code reads it:

  RP<page>   page files               game/GameCanvas.readPageTable
  frame set  Sprite2 arrays           GameCanvas.loadFrameSet
  anim set   animations               GameCanvas.loadAnimationSet / advanceAnimation
  level      bit-packed map           GameScreen.loadLevelData / loadEntries
  EN.utf     one string a line        GameCanvas.loadStringResource
  Theme.mid  MIDI format 0            game/MusicPlayer

A resource id is (page << 10) | index.
"""

import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


# ---------------------------------------------------------------- bytes

def u8(v):
    return struct.pack('>B', v)


def u16(v):
    return struct.pack('>H', v)


def s16(v):
    return struct.pack('>h', v)


def s32(v):
    return struct.pack('>i', v)


def varint(v):
    """GameCanvas.readVarInt: a byte, or 255 then an unsigned short."""
    assert 0 <= v <= 0xFFFF
    return u8(v) if v < 255 else u8(255) + u16(v)


def svarint(v):
    """GameCanvas.readSignedVarInt: a signed byte, or -128 then a short."""
    return struct.pack('>b', v) if -128 < v < 128 else struct.pack('>bh', -128, v)


# ---------------------------------------------------------------- page files

def page(entries):
    """u8 (bit 0 clear: 16-bit sizes); u16 N; N sizes; N flag bytes; s32 L; L bytes."""
    data = b''.join(entries)
    return (u8(0) + u16(len(entries)) + b''.join(u16(len(e)) for e in entries)
            + bytes(len(entries)) + s32(len(data)) + data)


# ---------------------------------------------------------------- PNG

def png(width, height, pixels, palette, transparent=True):
    """An 8-bit indexed PNG. PLTE directly follows IHDR, so the palette bytes
    start at offset 41 (where GameCanvas.swapBytes puts a swapped palette).
    With `transparent`, palette index 0 is fully transparent (tRNS)."""
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    raw = b''.join(b'\0' + bytes(row) for row in pixels)
    out = b'\x89PNG\r\n\x1a\n'
    out += chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 3, 0, 0, 0))
    out += chunk(b'PLTE', b''.join(bytes(c) for c in palette))
    if transparent:
        out += chunk(b'tRNS', b'\0')
    out += chunk(b'IDAT', zlib.compress(raw, 9))
    out += chunk(b'IEND', b'')
    return out


def palette_swap(palette):
    """Bytes for GameCanvas.swapBytes: the new PLTE data and that chunk's CRC,
    written over the image from offset 41 on while the image is decoded."""
    body = b''.join(bytes(c) for c in palette)
    return body + struct.pack('>I', zlib.crc32(b'PLTE' + body))


class Sheet:
    """Solid rectangles packed on rows of an image; each becomes one Sprite2.

    add(w, h, colour, details, ox, oy): a w*h rectangle of `colour`, with
    `details` = [(x, y, w, h, colour)] painted over it, drawn at (ox, oy)
    from the sprite's position. Returns the sprite's index."""

    def __init__(self, width=128):
        self.width = width
        self.rects = []          # (x, y, w, h, colour, details)
        self.sprites = []        # (ox, oy, rect index)
        self.x = self.y = self.row_h = 0

    def add(self, w, h, colour, details=(), ox=None, oy=None):
        if self.x + w > self.width:
            self.x, self.y, self.row_h = 0, self.y + self.row_h + 1, 0
        self.rects.append((self.x, self.y, w, h, colour, list(details)))
        self.x += w + 1
        self.row_h = max(self.row_h, h)
        ox = -(w // 2) if ox is None else ox
        oy = -h if oy is None else oy
        self.sprites.append((ox, oy, len(self.rects) - 1))
        return len(self.sprites) - 1

    def alias(self, index):
        """Another sprite showing the same rectangle."""
        self.sprites.append(self.sprites[index])
        return len(self.sprites) - 1

    def colours(self):
        seen = []
        for (_, _, _, _, c, details) in self.rects:
            for colour in [c] + [d[4] for d in details]:
                if colour is not CLEAR and colour not in seen:
                    seen.append(colour)
        return seen

    def image(self):
        """(PNG bytes, palette). Palette index 0 is the transparent background."""
        palette = [(0, 0, 0)] + self.colours()
        index = {c: i for i, c in enumerate(palette) if i > 0}
        index[CLEAR] = 0
        w = self.width
        h = max(y + rh for (_, y, _, rh, _, _) in self.rects)
        pix = [[0] * w for _ in range(h)]
        for (x, y, rw, rh, c, details) in self.rects:
            for (dx, dy, dw, dh, dc) in [(0, 0, rw, rh, c)] + details:
                for yy in range(y + dy, y + dy + dh):
                    for xx in range(x + dx, x + dx + dw):
                        pix[yy][xx] = index[dc]
        return png(w, h, pix, palette), palette

    def frame_set(self, image_id, indices=None):
        """The sprites (all, or those at `indices`) as a frame set on image `image_id`."""
        chosen = self.sprites if indices is None else [self.sprites[i] for i in indices]
        return frame_set(image_id, [(ox, oy) + self.rects[r][:4] for (ox, oy, r) in chosen])


# ---------------------------------------------------------------- frame sets

def frame_set(image_id, sprites):
    """GameCanvas.loadFrameSet. u16 image resource id; u8 (ignored);
    s16 4 + data length; u16 mask; u16 count; data.
    Mask 0: every attribute present, each 2 bytes, stored attribute by
    attribute: offsetX, offsetY, srcX, srcY, width, height, then the clip
    box (0, 0, width, height), which only a font reads."""
    rows = [(ox, oy, x, y, w, h, 0, 0, w, h) for (ox, oy, x, y, w, h) in sprites]
    data = b''.join(s16(r[a]) for a in range(10) for r in rows)
    return u16(image_id) + u8(0) + s16(4 + len(data)) + u16(0) + u16(len(rows)) + data


# ---------------------------------------------------------------- animation sets

FOREVER, ONCE, STILL = -1, 1, 0     # loop counts: <0 loops for ever, 0 stands still


def anim(loops, elements, smooth=False):
    """elements: [(milliseconds, frame, x, y)], x/y the offset from the start of
    the animation (the code moves an actor by the change of x/y). `smooth`
    interpolates x/y between elements. A looping path is cumulative: after
    the last element the path starts again from where it ended."""
    return (loops, smooth, elements)


def single_part_frames(count, dy=0, special=None):
    """Frame i shows part i at (0, dy); special = {frame: (part, dx, dy)}."""
    special = special or {}
    return [[special.get(i, (i, 0, dy))] for i in range(count)]


def anim_set(anims, frames):
    """GameCanvas.loadAnimationSet:
    u8; u16 animations; per animation a varint element count; per animation
    a signed loop count; per element a varint (duration index | interpolate
    << 8); then per element the frame (varint), x, y (signed), column by
    column; u16 frames; per frame a varint part count; 2-bit flips, four to a
    byte; per part its index (varint), dx, dy (signed), column by column;
    per frame a varint coordinate count (0); u16 durations, then varints."""
    durations = sorted({ms for (_, _, els) in anims for (ms, _, _, _) in els})
    assert len(durations) <= 64 and min(durations) > 0      # 0 would loop for ever
    elements = [(durations.index(ms) | (0x100 if smooth else 0), f, x, y)
                for (_, smooth, els) in anims for (ms, f, x, y) in els]
    out = u8(0) + u16(len(anims))
    out += b''.join(varint(len(els)) for (_, _, els) in anims)
    out += b''.join(svarint(loops) for (loops, _, _) in anims)
    for column, write in ((0, varint), (1, varint), (2, svarint), (3, svarint)):
        out += b''.join(write(e[column]) for e in elements)
    parts = [p for f in frames for p in f]
    out += u16(len(frames)) + b''.join(varint(len(f)) for f in frames)
    out += bytes((len(parts) + 3) // 4)                       # no part is flipped
    for column, write in ((0, varint), (1, svarint), (2, svarint)):
        out += b''.join(write(p[column]) for p in parts)
    out += bytes(len(frames))                                 # no coordinates
    out += u16(len(durations)) + b''.join(varint(d) for d in durations)
    return out


# ---------------------------------------------------------------- colours

CLEAR = None                     # transparent (palette index 0)
WHITE, BLACK = (255, 255, 255), (16, 16, 16)
GREY, LIGHT, DARK = (128, 128, 128), (192, 192, 192), (64, 64, 64)
RED, BLUE, YELLOW = (208, 24, 24), (32, 64, 192), (248, 216, 32)
ORANGE, GREEN, BROWN = (240, 128, 16), (48, 144, 48), (128, 80, 40)
SKIN, PINK, CYAN = (224, 176, 144), (240, 64, 200), (96, 200, 240)

SUIT_RED, SUIT_BLUE = (200, 16, 32), (24, 56, 176)          # the red suit
BLACK_SUIT = {SUIT_RED: (40, 40, 48), SUIT_BLUE: (20, 20, 28)}  # its colours in the black suit


# ---------------------------------------------------------------- RP1: menus, HUD, strings table

def ui_sheet():
    """Image 1032 with the frames of 1027, 1028, 1029 and 1031."""
    s = Sheet()
    indicators = [  # 1027: off-screen markers (top/bottom edge, corner, side) and the mark over objects
        s.add(7, 4, YELLOW, ox=-3, oy=0),
        s.add(5, 5, YELLOW, [(0, 0, 2, 2, ORANGE)], ox=-5, oy=0),
        s.add(4, 7, YELLOW, ox=-4, oy=-3),
        s.add(5, 5, ORANGE, [(1, 1, 3, 3, YELLOW)], ox=-2, oy=-5),
    ]
    buttons = [  # 1028: level-select arrows (left, right)
        s.add(5, 9, WHITE, [(3, 2, 2, 5, GREY)], ox=-2, oy=-4),
        s.add(5, 9, WHITE, [(0, 2, 2, 5, GREY)], ox=-2, oy=-4),
    ]
    puffs = [  # 1029: dust puff (big to small) and a spark
        s.add(8, 8, WHITE, ox=-4, oy=-4),
        s.add(6, 6, LIGHT, ox=-3, oy=-3),
        s.add(4, 4, GREY, ox=-2, oy=-2),
        s.add(2, 2, DARK, ox=-1, oy=-1),
        s.add(3, 3, YELLOW, ox=-1, oy=-1),
    ]
    splash = [  # 1031: the splash screen (a frame, the logo, three bars)
        s.add(100, 70, (96, 0, 0), [(2, 2, 96, 66, BLACK)], ox=-50, oy=0),
        s.add(80, 30, RED, [(4, 12, 72, 6, WHITE)], ox=-40, oy=0),
        s.add(60, 12, BLUE, ox=-30, oy=0),
        s.add(40, 8, WHITE, ox=-20, oy=0),
        s.add(30, 8, GREY, ox=-15, oy=0),
    ]
    return s, indicators, buttons, puffs, splash


def background_image():
    """1037: the title picture, 128x145."""
    w, h = 128, 145
    pal = [(0, 0, 0), (8, 8, 40), RED, WHITE, BLUE, (96, 0, 0)]
    pix = [[1] * w for _ in range(h)]

    def box(x, y, bw, bh, c):
        for yy in range(y, y + bh):
            for xx in range(x, x + bw):
                pix[yy][xx] = c
    box(14, 20, 100, 50, 5)
    box(18, 24, 92, 42, 2)
    box(24, 40, 80, 8, 3)
    box(34, 84, 60, 30, 4)
    box(54, 90, 20, 18, 3)
    return png(w, h, pix, pal, transparent=False)


def arrow_anims():
    """1024: animation 0 bobs the right arrow, 1 the left one (parts of 1028).
    The path ends where it started, so the arrows do not drift."""
    right = [(120, 1, 1, 0), (120, 1, 2, 0), (120, 1, 1, 0), (120, 1, 0, 0)]
    left = [(120, 0, -1, 0), (120, 0, -2, 0), (120, 0, -1, 0), (120, 0, 0, 0)]
    return anim_set([anim(FOREVER, right), anim(FOREVER, left)], single_part_frames(2))


def spark_anims():
    """1025: animation 0, a flickering spark (parts of 1029)."""
    return anim_set([anim(FOREVER, [(80, 4, 0, 0), (80, 3, 0, 0)])], single_part_frames(5))


# The menu table 1026: one int per menu line, bits 0-7 its text id, 8-15 a
# target, 22 "last line", 23 "first line", 25 "a line" (GameScreen
# nextMenuLine/prevMenuLine), 26 up the kind (0 everywhere: plain lines).
# GameScreen clears bits 24-25 of lines 7, 8, 20 and 21 (hidden lines).
MENU_GROUPS = [
    (0, [0, 4, 20, 5, 22, 6]),        # main menu: play, options, how to play, about, reset, exit
    (6, [7, 8, 10, 11, 22, 9]),       # options: sound, (vibration), (music), language, reset, back
    (12, [20, 21, 9]),                # help: how to play, controls, back
    (15, [67, 66]),                   # "Enable sound?": yes, no
    (17, [23, 24, 7, 8, 10, 1, 6]),   # pause: resume, restart, sound, (vibration), (music), main menu, exit
    (24, [53, 56, 6]),                # game over: retry, main menu, exit (GameScreen handleInput)
    (27, [15, 16, 17]),               # difficulty: easy, normal, hard (GameScreen paintMenu reads 27-29)
]


def menu_table():
    table = []
    for start, texts in MENU_GROUPS:
        assert start == len(table)
        for i, text in enumerate(texts):
            bits = 1 << 25
            if i == 0:
                bits |= 1 << 23
            if i == len(texts) - 1:
                bits |= 1 << 22
            table.append(bits | text)
    return b''.join(struct.pack('>I', v) for v in table)


def page1(theme):
    s, indicators, buttons, puffs, splash = ui_sheet()
    image, _ = s.image()
    return page([
        arrow_anims(),                  # 1024
        spark_anims(),                  # 1025
        menu_table(),                   # 1026
        s.frame_set(1032, indicators),  # 1027
        s.frame_set(1032, buttons),     # 1028
        s.frame_set(1032, puffs),       # 1029
        b'',                            # 1030 font: none, the system font is used
        s.frame_set(1032, splash),      # 1031
        image,                          # 1032 image of the above
        b'', b'', b'', b'',             # 1033-1036 unused
        background_image(),             # 1037
        theme,                          # 1038 music (read and dropped; /Theme.mid plays)
    ])


# ---------------------------------------------------------------- RP4: tiles and decoration

# Tile sheet: 16 tiles of 11x11, 8 a row. Index: meaning.
TILES = ['sky', 'roof', 'ground', 'wall', 'ledge', 'spare', 'building', 'window',
         'girder', 'spare', 'spare', 'spare', 'spare', 'spare', 'spare', 'spare']


def tile_image(night):
    sky = (16, 24, 48) if night else (120, 168, 224)
    bld = (32, 40, 64) if night else (70, 80, 106)
    lit = YELLOW if night else (200, 220, 240)
    looks = {  # tile: base colour, details
        'sky': (sky, []),
        'roof': (GREY, [(0, 0, 11, 2, LIGHT)]),
        'ground': ((90, 74, 66), [(0, 5, 11, 1, (60, 48, 44)), (5, 0, 1, 5, (60, 48, 44))]),
        'wall': ((138, 80, 48), [(0, 5, 11, 1, (90, 52, 30)), (3, 0, 1, 5, (90, 52, 30))]),
        'ledge': (sky, [(0, 0, 11, 3, ORANGE)]),
        'spare': (sky, []),
        'building': (bld, []),
        'window': (bld, [(4, 3, 3, 4, lit)]),
        'girder': ((64, 112, 160), [(0, 0, 11, 2, (96, 144, 192)), (0, 9, 11, 2, (96, 144, 192))]),
    }
    colours = [(0, 0, 0)]
    for name in TILES:
        base, details = looks[name]
        for c in [base] + [d[4] for d in details]:
            if c not in colours:
                colours.append(c)
    pix = [[0] * 88 for _ in range(22)]
    for i, name in enumerate(TILES):
        base, details = looks[name]
        x0, y0 = (i % 8) * 11, (i // 8) * 11
        for (x, y, w, h, c) in [(0, 0, 11, 11, base)] + details:
            for yy in range(y0 + y, y0 + y + h):
                for xx in range(x0 + x, x0 + x + w):
                    pix[yy][xx] = colours.index(c)
    return png(88, 22, pix, colours, transparent=False)


# Decoration sprites (4096 by day, 4098 by night): a level names them by index.
DECOR = {  # map letter: (index, name)
    'A': (0, 'antenna'), 'T': (1, 'water tank'), 'H': (2, 'chimney'), 'B': (3, 'billboard'),
    'V': (4, 'vent'), 'L': (5, 'lamp post'), 'D': (6, 'dish'), 'K': (7, 'crates'),
    'R': (8, 'railing, in front'), 'Q': (9, 'pipe, in front'), 'N': (10, 'neon sign'),
    'F': (11, 'flag'), 'G': (12, 'plant'), 'O': (13, 'door'), 'W': (14, 'skylight'),
    'U': (15, 'puddle'),
}
IN_FRONT = {'R', 'Q'}


def decor_sheet(night):
    glow = (255, 80, 200) if night else YELLOW
    s = Sheet()
    s.add(3, 22, GREY, [(0, 0, 3, 3, RED)])                       # antenna
    s.add(18, 20, BROWN, [(2, 2, 14, 3, (160, 110, 60))])         # water tank
    s.add(8, 14, (150, 60, 40), [(0, 0, 8, 2, DARK)])             # chimney
    s.add(32, 16, glow, [(2, 2, 28, 8, BLUE)])                    # billboard
    s.add(10, 7, LIGHT, [(1, 3, 8, 1, GREY)])                     # vent
    s.add(7, 24, DARK, [(0, 0, 7, 3, YELLOW), (2, 3, 3, 21, GREY)])  # lamp post
    s.add(10, 8, WHITE, [(4, 4, 2, 4, GREY)])                     # dish
    s.add(10, 10, (190, 150, 90), [(0, 4, 10, 1, BROWN)])         # crates
    s.add(22, 6, DARK, [(0, 0, 22, 1, LIGHT)])                    # railing
    s.add(6, 14, GREEN, [(0, 6, 6, 2, (32, 96, 32))])             # pipe
    s.add(24, 8, PINK, [(2, 2, 20, 4, WHITE)])                    # neon sign
    s.add(10, 16, GREY, [(2, 0, 8, 5, RED)])                      # flag
    s.add(10, 8, GREEN)                                           # plant
    s.add(8, 14, BROWN, [(5, 7, 2, 2, YELLOW)])                   # door
    s.add(16, 4, CYAN)                                            # skylight
    s.add(14, 2, BLUE)                                            # puddle
    return s


def page4():
    day, night = decor_sheet(False), decor_sheet(True)
    return page([
        day.frame_set(4097),        # 4096 decoration by day (level tileStyle 0 and 1)
        day.image()[0],             # 4097
        night.frame_set(4099),      # 4098 decoration by night (tileStyle 2)
        night.image()[0],           # 4099
        b'',                        # 4100 unused
        tile_image(False),          # 4101 tiles by day
        b'',                        # 4102 unused
        tile_image(True),           # 4103 tiles by night
    ])


# ---------------------------------------------------------------- RP5: levels

# Map letters. Tiles: (tile sheet index, stands on it (flag 4), solid (flag 2)).
TILE_KINDS = {
    '.': (0, 0, 0),     # sky
    'b': (6, 0, 0),     # building behind (no collision)
    'w': (7, 0, 0),     # lit window behind
    '=': (1, 1, 1),     # roof top
    '#': (2, 1, 1),     # ground
    '|': (3, 1, 1),     # brick wall
    'g': (8, 1, 1),     # steel girder
    '-': (4, 1, 0),     # ledge: stand on it, jump up through it
}
# Objects stand on the bottom middle of their cell (the cell itself is sky):
#   P player start   X exit door   e thug on patrol   i thug on guard
#   c crate (an object the black suit can smash)   A..W decoration (DECOR)

# Rows 0-14, 11 px each; the ground's top is row 12. The player is 24 px
# tall (under a floating block, leave three free rows) and jumps 38 px
# (a ledge on row 9, or a block two high, is in reach from the ground).
LEVELS = [
    dict(name='Rooftop Training', style=0, dark=False, swing=False, health=40, map="""
........................................
........................................
........................................
....bbbb.......bbbbbb...........bbbb....
....bwwb.......bwbbwb...........bwwb....
....bbbb.......bbbbbb...........bbbb....
....bwwb.......bwbbwb...........bwwb....
....bbbb.......bbbbbb...........bbbb....
....bwwb.......bwbbwb...........bwwb....
....bbbb.......bbbbbb...------..bbbb....
....bwwb.......bwbbwb.T.........bwwb....
..P.bbbb..A....bbbbbb.====..i...bbbb..X.
========================================
########################################
########################################
"""),
    dict(name='Warehouse Roofs', style=0, dark=False, swing=False, health=40, map="""
.............................................
.............................................
.............................................
.............................................
..........bbbbbbb..............bbbbbbb.......
..........bwbwbwb..............bwbwbwb.......
..........bbbbbbb..............bbbbbbb.......
..........bwbwbwb..............bwbwbwb.......
..........bbbbbbb..............bbbbbbb.......
..........bwbwbwb....-----.....bwbwbwb.......
..........bbbbbbb.....H........bbbbbbb.......
..P...V......c.......===..e.....c...e.....X..
==============...============================
##############...############################
#############################################
"""),
    dict(name='Swing Street', style=0, dark=False, swing=True, health=40, map="""
..............................................
..............................................
.....=====...........=====............====....
..............................................
..............................................
..............................................
..............................................
..............................................
..............................................
.......A......-----...............D...........
......===........................===..........
..P...===...........B.................F....X..
===========.....========......================
###########.....########......################
##############################################
"""),
    dict(name='The Black Suit', style=2, dark=True, swing=False, health=60, map="""
..........................................
..........................................
..........................................
...bbbbbb.........bbbbbbbb........bbbbb...
...bwbbwb.........bwbwbwbw........bwbwb...
...bbbbbb.........bbbbbbbb........bbbbb...
...bwbbwb.........bwbwbwbw........bwbwb...
...bbbbbb.........bbbbbbbb........bbbbb...
...bwbbwb.........bwbwbwbw........bwbwb...
...bbbbbb...----..bbbbbbbb........bbbbb...
...bwbbwb.........bwbwbwbw.N......bwbwb...
..P............e....i.....===..L..R....X..
==========================================
##########################################
##########################################
"""),
    dict(name='Subway Skylights', style=2, dark=True, swing=True, health=60, map="""
................................................
................................................
....=====..............======..............===..
................................................
................................................
................................................
................................................
................................................
................................................
........W......-----.....W...........-----......
......=====.............=====...................
..P...=====.........c...=====.............c.U.X.
=======================....======....===========
#######################....######....###########
################################################
"""),
    dict(name='Construction Site', style=1, dark=True, swing=False, health=60, map="""
..............................................
..............................................
..............................................
..........ggggggg..........ggggggg............
..............................................
..............................................
..............................................
......K.......c..........................F....
....ggggg....ggggg...........ggggg......ggg...
.....................-----....................
..............................................
..P...........c..e.......i.........e.......X..
==============================================
##############################################
##############################################
"""),
    dict(name='Final Showdown', style=2, dark=True, swing=False, health=80, map="""
..............................................
..............................................
..bbbbbbb........bbbbbbbbb........bbbbbbb.....
..bwbwbwb........bwbbbbbwb........bwbwbwb.....
..bbbbbbb........bbbbbbbbb........bbbbbbb.....
..bwbwbwb........bwbbbbbwb........bwbwbwb.....
..bbbbbbb........bbbbbbbbb........bbbbbbb.....
..bwbwbwb........bwbbbbbwb........bwbwbwb.....
..bbbbbbb........bbbbbbbbb........bbbbbbb.....
..bwbwbwb...-----bwbbbbbwb-----...bwbwbwb.....
..........A...................T...............
..P.......===..e....i.....e..===.....i.....X..
==============================================
##############################################
##############################################
"""),
]


class Bits:
    """LSB first, as GameScreen.readBitsValue reads."""

    def __init__(self):
        self.bits = []

    def put(self, value, width):
        assert 0 <= value < (1 << width) or width == 0, (value, width)
        self.bits += [(value >> i) & 1 for i in range(width)]

    def bytes(self):
        b = self.bits + [0] * (-len(self.bits) % 8)
        return bytes(sum(b[i + k] << k for k in range(8)) for i in range(0, len(b), 8))


def bits_needed(x):
    """GameScreen.bitsNeeded: bits to hold 0 .. x-1."""
    return max(0, (x - 1).bit_length())


def level(spec):
    rows = spec['map'].strip('\n').split('\n')
    width, height = len(rows[0]), len(rows)
    assert all(len(r) == width for r in rows), spec['name']
    kinds = [k for k in TILE_KINDS if any(k in r for r in rows)]
    if '.' not in kinds:
        kinds.insert(0, '.')
    groups = {}                          # object type -> [(x, y, fields)]
    cells = []
    for row, line in enumerate(rows):
        for col, ch in enumerate(line):
            if ch in TILE_KINDS:
                cells.append(kinds.index(ch))
                continue
            cells.append(kinds.index('.'))
            x, y = col * 11 + 5, (row + 1) * 11      # bottom middle of the cell
            if ch == 'P':    # 10: faces right (1), standing (0), health 100 %
                groups.setdefault(10, []).append((x, y, [(1, 1), (0, 1), (100, 10)]))
            elif ch == 'X':  # 3: the exit door
                groups.setdefault(3, []).append((x, y, []))
            elif ch in 'ei':  # 4: kind 0, patrol (1) or guard (0), health, sight 5 tiles each way,
                              #    patrols 3 tiles each way, faces left (0)
                patrol = 1 if ch == 'e' else 0
                groups.setdefault(4, []).append((x, y, [(0, 2), (patrol, 1), (spec['health'], 10),
                                                        (5, 10), (3, 10), (3, 10), (0, 1)]))
            elif ch == 'c':  # 1: kind 4 (crate), not broken (0), can be smashed (1), updated (0)
                groups.setdefault(1, []).append((x, y, [(4, 4), (0, 1), (1, 1), (0, 1)]))
            elif ch in DECOR:  # 8: sprite index, in front (1) or behind (0), from the start (0)
                groups.setdefault(8, []).append((x, y, [(DECOR[ch][0], 4), (int(ch in IN_FRONT), 1), (0, 1)]))
            else:
                raise ValueError('%s: unknown map letter %r' % (spec['name'], ch))
    assert len(groups[10]) == 1 and len(groups[3]) == 1, spec['name']
    assert not (spec['swing'] and 4 in groups), 'thugs need canSwing 0 (15360 loads only then)'
    groups.setdefault(8, [])             # a decoration group must be there (GameScreen.loadResourcesForState stage 2)
    enemies = len(groups.get(4, []))

    b = Bits()
    b.put(0, 1)
    b.put(0, 10)
    b.put(spec['style'], 2)              # 0 day, 1 day (flipped), 2 night
    b.put(max(1, enemies), 10)           # size of the thug arrays
    b.put(int(spec['swing']), 1)
    b.put(int(spec['dark']), 1)          # black suit
    b.put(0, 1)
    b.put(len(kinds), 16)
    b.put(4, 4)
    for k in kinds:
        b.put(TILE_KINDS[k][0], 4)
    b.put(width, 16)
    b.put(height, 16)
    for c in cells:
        b.put(c, bits_needed(len(kinds)))
    b.put(0, 8)
    for k in kinds:
        b.put(TILE_KINDS[k][1], 1)       # flag 4: stand on it
        b.put(TILE_KINDS[k][2], 1)       # flag 2: solid
    b.put(len(groups), 10)
    offset_bits = bits_needed(width * 11 * height * 11 + 1)
    for kind in sorted(groups):
        points = sorted(groups[kind], key=lambda p: p[1] * width * 11 + p[0])
        b.put(kind, 10)
        b.put(len(points), 16)
        last = 0
        for (x, y, _) in points:
            b.put(y * width * 11 + x - last, offset_bits)
            last = y * width * 11 + x
        if kind == 10:                   # read once for the group
            for value, w in points[0][2]:
                b.put(value, w)
        else:
            for (_, _, fields) in points:
                for value, w in fields:
                    b.put(value, w)
    return b.bytes()


# ---------------------------------------------------------------- RP6: crates and the exit door

def page6():
    s = Sheet()
    crate = s.add(20, 20, (176, 120, 56), [(0, 9, 20, 2, BROWN), (9, 0, 2, 20, BROWN)])
    cracked = s.add(20, 20, (176, 120, 56), [(0, 9, 20, 2, BROWN), (4, 4, 12, 12, DARK)])
    debris = s.add(20, 5, BROWN, [(3, 0, 4, 2, (176, 120, 56))])
    door = s.add(22, 33, ORANGE, [(3, 3, 16, 30, (64, 32, 0)), (14, 17, 3, 3, YELLOW)], ox=-11, oy=-33)
    image, _ = s.image()
    # 6144, by object state (GameScreen updateObjects/setState): 0 resting,
    # 1 shaking then 2, 2 falling until it lands then 4, 3 smashed away then 4,
    # 4 broken, 5 gone.
    crates = anim_set([
        anim(STILL, [(500, crate, 0, 0)]),
        anim(ONCE, [(100, cracked, 0, 0), (100, crate, 0, 0), (100, cracked, 0, 0)]),
        anim(FOREVER, [(40, crate, 0, 6), (40, crate, 0, 12), (40, crate, 0, 18), (40, crate, 0, 24)], smooth=True),
        anim(ONCE, [(60, cracked, 0, 0), (60, cracked, 4, -3), (60, cracked, 8, -4), (60, debris, 10, 0)], smooth=True),
        anim(STILL, [(500, debris, 0, 0)]),
        anim(STILL, [(500, debris, 0, 0)]),
    ], single_part_frames(3))
    return page([
        crates,                                        # 6144
        s.frame_set(6147, [crate, cracked, debris]),   # 6145 parts of 6144
        s.frame_set(6147, [door]),                     # 6146 exit door (drawn at its bottom middle)
        image,                                         # 6147
    ])


# ---------------------------------------------------------------- RP13: the player

# Poses of the player sheet (13314 and 13315 both index it). Drawn through
# an animation frame as part (0, -12): 12 px above the feet, so a frame's
# first part gives the web's height (GameScreen hasAimPoint). Sprites
# 158-160 are the ones the code names: 158 web ball, 159 web-line pose
# (a web line is drawn while its first part is 159), 160 cocoon over a
# webbed thug (GameScreen drawEntities).
STAND, WALK_A, WALK_B, CROUCH, JUMP, FALL, WINDUP, PUNCH, KICK, HURT, LYING, \
    SWING, SHOOT, CRAWL_A, CRAWL_B, CLIMB_A, CLIMB_B, UPPERCUT, KNEEL = range(19)
BALL, WEB_POSE, COCOON = 158, 159, 160


def player_sheet():
    s = Sheet()
    R, B, W = SUIT_RED, SUIT_BLUE, WHITE
    eyes = [(2, 2, 3, 2, W), (7, 2, 3, 2, W)]

    def body(w, h, details=(), ox=None, oy=None):
        # standing figures: feet at the drawing point
        return s.add(w, h, R, list(details), -(w // 2) if ox is None else ox, 12 - h if oy is None else oy)
    body(12, 24, eyes + [(0, 14, 12, 10, B)])                               # STAND
    body(12, 24, eyes + [(0, 14, 5, 10, B), (5, 14, 2, 10, CLEAR), (7, 14, 5, 8, B), (7, 22, 5, 2, CLEAR)])  # WALK_A
    body(12, 24, eyes + [(0, 14, 5, 8, B), (0, 22, 5, 2, CLEAR), (5, 14, 2, 10, CLEAR), (7, 14, 5, 10, B)])  # WALK_B
    body(14, 16, eyes + [(0, 10, 14, 6, B)])                                # CROUCH
    body(12, 22, eyes + [(0, 14, 12, 8, B)])                                # JUMP
    body(14, 22, eyes + [(0, 12, 14, 10, B)])                               # FALL
    body(14, 24, eyes + [(0, 14, 14, 10, B)])                               # WINDUP
    body(20, 24, eyes + [(0, 14, 12, 10, B), (12, 0, 8, 24, CLEAR), (12, 8, 8, 4, R)], ox=-6)  # PUNCH: fist ahead
    body(20, 24, eyes + [(0, 14, 12, 10, B), (12, 0, 8, 24, CLEAR), (12, 14, 8, 4, B)], ox=-6)  # KICK: leg ahead
    body(14, 22, [(2, 2, 4, 2, W), (0, 12, 14, 10, B)])                     # HURT
    body(24, 8, [(0, 0, 10, 8, B)])                                         # LYING
    body(12, 24, eyes + [(0, 14, 12, 10, B)])                               # SWING
    body(16, 24, eyes + [(0, 14, 12, 10, B), (12, 0, 4, 24, CLEAR), (12, 8, 4, 4, W)], ox=-6)  # SHOOT: web from the hand
    s.add(24, 10, R, [(0, 0, 4, 4, W), (8, 6, 12, 4, B)], ox=-12, oy=2)     # CRAWL_A (floor or ceiling)
    s.add(24, 10, R, [(0, 0, 4, 4, W), (4, 6, 12, 4, B)], ox=-12, oy=2)     # CRAWL_B
    s.add(10, 24, R, [(0, 0, 4, 4, W), (6, 8, 4, 12, B)], ox=-10, oy=0)     # CLIMB_A (wall)
    s.add(10, 24, R, [(0, 0, 4, 4, W), (6, 4, 4, 12, B)], ox=-10, oy=0)     # CLIMB_B
    body(14, 26, eyes + [(0, 16, 14, 10, B), (10, 0, 4, 4, W)])             # UPPERCUT
    body(14, 18, eyes + [(0, 10, 14, 8, B)])                                # KNEEL
    while len(s.sprites) < BALL:
        s.alias(STAND)                                                      # 19-157 spare
    s.add(5, 5, W, ox=-2, oy=-2)                                            # BALL (drawn as part (0, 0))
    body(12, 24, eyes + [(0, 14, 12, 10, B), (8, 0, 4, 4, W)])              # WEB_POSE: hand up
    s.add(16, 22, LIGHT, [(1, 4, 14, 2, W), (1, 12, 14, 2, W)], ox=-8, oy=-22)  # COCOON (drawn on its own)
    return s


def walk(frames, ms, dx=0, dy=0):
    """A looping path moving (dx, dy) each element."""
    return anim(FOREVER, [(ms, f, dx * (i + 1), dy * (i + 1)) for i, f in enumerate(frames)], smooth=True)


def path(frame, ms, points):
    """A one-shot path through the given (x, y), starting at (0, 0)."""
    return anim(ONCE, [(ms, frame, x, y) for (x, y) in points], smooth=True)


def once(*steps):
    return anim(ONCE, [(ms, f, 0, 0) for (ms, f) in steps])


# The player's animations (13312; "playerAction" in GameScreen). x goes the way
# the player faces, y downwards. ONCE ones end and let the queued nextAction
# follow; FOREVER ones last until the code changes them (input, landing, a
# wall). The poses that wait for input loop FOREVER too: an animation that
# has ended lets a nextAction left over from the jump (11) fire at once.
PLAYER_ANIMS = [
    anim(FOREVER, [(500, STAND, 0, 0)]),                                        # 0 stand (red suit)
    anim(FOREVER, [(500, STAND, 0, 0)]),                                        # 1 stand (black suit)
    walk([WALK_A, WALK_A, STAND, STAND, WALK_B, WALK_B, STAND, STAND], 45, dx=3),  # 2 walk, 67 px/s
    once((80, CROUCH)),                                                         # 3 jump: take-off -> 4
    path(JUMP, 60, [(0, 0), (0, -13), (0, -24), (0, -31), (0, -36), (0, -38)]),  # 4 jump: rise 38 px -> 11
    path(JUMP, 60, [(0, 0), (0, -15), (0, -28), (0, -38), (0, -45), (0, -49), (0, -50)]),  # 5 high jump (black suit) -> 11
    path(FALL, 60, [(0, 0), (0, 3), (0, 7)]),                                   # 6 drop from a wall -> 11
    once((250, WINDUP)),                                                        # 7 guard after a blow -> stand
    path(WEB_POSE, 70, [(0, 0), (5, 4), (10, 7), (15, 9), (20, 9), (25, 7), (30, 4), (35, 0)]),  # 8 swing on the web -> 9
    path(SWING, 60, [(0, 0), (5, -4), (9, -6), (12, -7)]),                      # 9 let go of the web -> 11
    path(WEB_POSE, 40, [(0, -8 * i) for i in range(10)]),                       # 10 pull up the web line -> 8
    walk([FALL, FALL, FALL, FALL], 40, dy=5),                                   # 11 fall, 125 px/s
    once((120, SHOOT)),                                                         # 12 shoot a web in the air -> 8
    once((150, SHOOT)),                                                         # 13 shoot a web ball -> 14
    once((150, SHOOT)),                                                         # 14 web ball thrown (starts 15) -> stand
    walk([BALL, BALL, BALL, BALL], 30, dx=4),                                   # 15 the web ball flying, 133 px/s
    once((120, WINDUP)),                                                        # 16 hook: wind-up -> 17
    path(PUNCH, 75, [(0, 0), (2, 0)]),                                          # 17 hook: blow (hits) -> 7
    once((120, WINDUP)),                                                        # 18 kick: wind-up -> 19
    path(KICK, 90, [(0, 0), (2, 0)]),                                           # 19 kick: blow (smashes a crate) -> 7
    once((150, PUNCH)),                                                         # 20 spare blow
    once((120, CROUCH)),                                                        # 21 uppercut: wind-up -> 22
    path(UPPERCUT, 90, [(0, 0), (1, -2)]),                                      # 22 uppercut: blow (hits) -> 7
    once((100, WINDUP)),                                                        # 23 punch: wind-up -> 24
    path(PUNCH, 75, [(0, 0), (2, 0)]),                                          # 24 punch: blow (hits) -> 7
    once((300, KNEEL)),                                                         # 25 get up -> stand
    path(HURT, 50, [(0, 0), (-4, 0), (-7, 0), (-9, 0), (-10, 0)]),              # 26 hit, thrown back
    path(HURT, 50, [(0, 0), (-3, 0), (-6, 0), (-8, 0), (-9, 0)]),               # 27 hit, thrown back
    walk([HURT, HURT, HURT, HURT], 40, dy=5),                                   # 28 fall, hurt
    path(HURT, 60, [(0, 0), (-3, -4), (-5, -6)]),                               # 29 knocked off -> 30
    walk([HURT, HURT, HURT, HURT], 40, dy=5),                                   # 30 fall, hurt -> 31 on landing
    once((600, LYING)),                                                         # 31 lying (out of health: the end) -> 25
]


def crawl_anims():
    """13313: the same 32, but 0-7 are the crawling ones (autoMode)."""
    crawl = [
        walk([CRAWL_A, CRAWL_A, CRAWL_B, CRAWL_B], 70, dx=3),                   # 0 crawl along floor/ceiling
        walk([CLIMB_A, CLIMB_A, CLIMB_B, CLIMB_B], 70, dy=-3),                  # 1 climb a wall
        anim(FOREVER, [(500, CRAWL_A, 0, 0)]),                                  # 2 cling to floor/ceiling
        anim(FOREVER, [(500, CLIMB_A, 0, 0)]),                                  # 3 cling to a wall
        once((120, CRAWL_B)),                                                   # 4 wall -> ceiling
        once((120, CLIMB_B)),                                                   # 5 floor -> wall
        once((120, CLIMB_B)),                                                   # 6 ledge -> wall
        once((120, CRAWL_B)),                                                   # 7 wall -> floor
    ]
    return crawl + PLAYER_ANIMS[8:]


def page13():
    s = player_sheet()
    image, palette = s.image()
    assert image[33:41] == struct.pack('>I', 3 * len(palette)) + b'PLTE'
    dark = palette_swap([BLACK_SUIT.get(c, c) for c in palette])
    frames = single_part_frames(len(s.sprites), dy=-12, special={BALL: (BALL, 0, 0), COCOON: (COCOON, 0, 0)})
    assert len(PLAYER_ANIMS) == 32
    return page([
        anim_set(PLAYER_ANIMS, frames),      # 13312 standing animations
        anim_set(crawl_anims(), frames),     # 13313 crawling animations
        s.frame_set(13316),                  # 13314 parts of 13312
        s.frame_set(13316),                  # 13315 parts of 13313 (the same sheet)
        image,                               # 13316
        b'',                                 # 13317 unused
        dark,                                # 13318 black-suit palette for 13314's image
        dark,                                # 13319 black-suit palette for 13315's image
    ])


# ---------------------------------------------------------------- RP15: thugs

T_STAND, T_WALK_A, T_WALK_B, T_STANCE, T_WINDUP, T_STRIKE, T_AIM, T_SHOOT, T_LOOK, \
    T_WEBBED, T_DIZZY, T_HURT, T_FALL, T_LANDED, T_LYING, T_RISING, T_THROWN, T_DEAD = range(18)


def thug_sheet():
    s = Sheet()
    J, P, S = GREEN, (96, 96, 96), SKIN

    def body(w, h, details=(), ox=None):
        return s.add(w, h, J, list(details), -(w // 2) if ox is None else ox, 12 - h)
    head = [(3, 0, 6, 6, S)]
    body(12, 24, head + [(0, 14, 12, 10, P)])                               # T_STAND
    body(12, 24, head + [(0, 14, 5, 10, P), (5, 14, 2, 10, CLEAR), (7, 14, 5, 8, P), (7, 22, 5, 2, CLEAR)])  # T_WALK_A
    body(12, 24, head + [(0, 14, 5, 8, P), (0, 22, 5, 2, CLEAR), (5, 14, 2, 10, CLEAR), (7, 14, 5, 10, P)])  # T_WALK_B
    body(14, 24, head + [(0, 14, 14, 10, P)])                               # T_STANCE
    body(14, 24, head + [(0, 14, 14, 10, P), (0, 6, 3, 4, S)])              # T_WINDUP
    body(20, 24, head + [(0, 14, 12, 10, P), (12, 0, 8, 24, CLEAR), (12, 7, 8, 4, S)], ox=-6)  # T_STRIKE: fist ahead
    body(18, 24, head + [(0, 14, 12, 10, P), (12, 0, 6, 24, CLEAR), (12, 7, 6, 3, DARK)], ox=-6)  # T_AIM
    body(18, 24, head + [(0, 14, 12, 10, P), (12, 0, 6, 24, CLEAR), (12, 6, 6, 5, YELLOW)], ox=-6)  # T_SHOOT
    body(12, 24, [(5, 0, 6, 6, S), (0, 14, 12, 10, P)])                     # T_LOOK
    body(12, 24, head + [(0, 14, 12, 10, P)])                               # T_WEBBED
    body(12, 24, head + [(0, 14, 12, 10, P), (0, 0, 3, 3, YELLOW), (9, 0, 3, 3, YELLOW)])  # T_DIZZY
    body(14, 22, [(4, 0, 6, 6, PINK), (0, 12, 14, 10, P)])                  # T_HURT
    body(14, 22, head + [(0, 12, 14, 10, P)])                               # T_FALL
    body(24, 8, [(0, 0, 6, 8, S), (14, 0, 10, 8, P)])                       # T_LANDED
    body(24, 8, [(0, 0, 6, 8, S), (14, 0, 10, 8, P)])                       # T_LYING
    body(14, 16, head + [(0, 10, 14, 6, P)])                                # T_RISING
    body(16, 20, [(5, 0, 6, 6, PINK), (0, 12, 16, 8, P)])                   # T_THROWN
    s.add(24, 8, GREY, [(0, 0, 6, 8, LIGHT)], ox=-12, oy=4)                 # T_DEAD
    return s


# The thug's animations (15360; "action" in GameScreen updateEntity):
THUG_ANIMS = [
    once((800, T_STAND)),                                                     # 0 stand (a patrol turns after it)
    walk([T_WALK_A, T_WALK_A, T_STAND, T_WALK_B, T_WALK_B, T_STAND], 80, dx=2),  # 1 patrol walk, 25 px/s
    walk([T_WALK_A, T_STAND, T_WALK_B, T_STAND], 80, dx=4),                   # 2 run at the player, 50 px/s
    anim(FOREVER, [(300, T_STANCE, 0, 0), (300, T_STAND, 0, 0)]),             # 3 ready to fight
    once((300, T_WINDUP)),                                                    # 4 blow: wind-up -> 5
    once((200, T_STRIKE)),                                                    # 5 blow: strike (hurts the player)
    once((300, T_AIM)),                                                       # 6 shot: aim -> 7
    once((200, T_SHOOT)),                                                     # 7 shot: fire
    anim(FOREVER, [(500, T_LOOK, 0, 0), (500, T_STAND, 0, 0)]),               # 8 look around
    anim(FOREVER, [(500, T_WEBBED, 0, 0)]),                                   # 9 caught in a web ball
    anim(FOREVER, [(200, T_DIZZY, 0, 0), (200, T_STAND, 0, 0)]),              # 10 dizzy
    path(T_HURT, 80, [(0, 0), (-2, 0), (-3, 0)]),                             # 11 hit
    walk([T_FALL, T_FALL, T_FALL, T_FALL], 40, dy=6),                         # 12 falling, 150 px/s -> 13 on landing
    once((300, T_LANDED)),                                                    # 13 landed -> 14
    once((600, T_LYING)),                                                     # 14 lying (dies here when out of health) -> 15
    once((400, T_RISING)),                                                    # 15 getting up
    path(T_THROWN, 60, [(0, 0), (-6, -6), (-10, -9), (-12, -10)]),            # 16 knocked away -> 12
    once((300, T_DEAD), (300, T_LYING), (300, T_DEAD)),                       # 17 beaten: gone after it
]


def page15():
    s = thug_sheet()
    image, _ = s.image()
    return page([
        anim_set(THUG_ANIMS, single_part_frames(len(s.sprites), dy=-12)),    # 15360
        s.frame_set(15362),                                                  # 15361 parts of 15360
        image,                                                               # 15362
    ])


# ---------------------------------------------------------------- strings

# EN.utf, by string id. Ids not listed are empty lines. getString(id)
# readers: menus 256-293 (upper-cased), titles, soft keys, prompts, the
# level select (219 + level - 1, 32, 51, 140), hints (233-238, 252).
# In texts, %1 and %2 become strings 39 and 40 (only the first of each:
# GameScreen.replacePlaceholder replaces once), and '|' breaks a line.
STRINGS = {
    0: 'Play', 1: 'Main menu', 2: 'Continue', 3: 'Help', 4: 'Options', 5: 'About',
    6: 'Exit', 7: 'Sound: ', 8: 'Vibration: ', 9: 'Back', 10: 'Music: ', 11: 'Language',
    14: 'Difficulty', 15: 'Easy', 16: 'Normal', 17: 'Hard', 18: 'On', 19: 'Off',
    20: 'How to play', 21: 'Controls', 22: 'Reset progress', 23: 'Resume', 24: 'Restart level',
    25: 'Enable sound?',
    # offered for a score screen; no code reads them yet
    26: 'Time', 27: 'Thugs beaten', 28: 'Health bonus', 29: 'Bonus', 30: 'Score', 31: 'Total',
    32: 'Best: ',
    34: 'Level complete! The streets are a little safer tonight.',
    35: 'Select level', 36: 'Please wait...',
    39: '5', 40: '2',
    43: 'Continue', 46: 'Spider-Man 3', 47: 'Press 5 to start', 48: 'Version ',
    49: 'Spider-Man 3|for MIDP 2.0 phones||A placeholder build: plain shapes stand in '
        'for the art and a short tune for the music.',
    50: 'Walk with 4 and 6. Press %2 to jump, and press it again in mid-air to shoot a web '
        'and swing. Press 8 to cling to walls and ceilings and crawl along them. '
        'Press %1 to fight a thug in front of you.|Beat every thug to open the exit '
        'door, then walk into it. The right soft key pauses the game.',
    51: 'Level ', 53: 'Retry', 56: 'Menu', 60: 'Level complete',
    63: 'Press 5 to continue', 64: 'Start', 65: ':', 66: 'No', 67: 'Yes',
    68: 'Exit the game?', 69: 'Quit to the main menu?', 70: 'Reset all progress?',
    73: 'Press any key',
    74: 'English', 75: 'Fran\u00e7ais', 76: 'Italiano', 77: 'Deutsch', 78: 'Espa\u00f1ol', 79: 'Portugu\u00eas',
    87: 'Select',
    140: 'No record yet',
    192: 'Congratulations! You have beaten the game!',
    219: 'Rooftop Training', 220: 'Warehouse Roofs', 221: 'Swing Street', 222: 'The Black Suit',
    223: 'Subway Skylights', 224: 'Construction Site', 225: 'Final Showdown',
    233: 'Tip: press 2 in mid-air to shoot a web and swing over a gap.',
    234: 'Tip: the exit door opens once every thug is beaten.',
    235: 'Tip: press 8 to cling to a wall, then crawl up it.',
    236: 'Tip: in the red suit your health slowly comes back.',
    237: 'Tip: press 5 again as a blow lands to chain your punches.',
    238: 'The black suit hits harder and heals you with every blow, but it drains your health.',
    252: 'Spider-Man is down!',
    256: 'Yes', 257: 'No',
    258: 'Play', 259: 'Options', 260: 'Help', 261: 'About', 262: 'Exit',
    263: 'Easy', 264: 'Normal', 265: 'Hard',
    266: 'Sound: on', 267: 'Language', 268: 'Reset progress', 269: 'Back',
    270: 'Vibration: on', 271: 'Music: on',
    275: 'How to play', 276: 'Back',
    280: 'Resume', 281: 'Restart level', 282: 'Sound: on', 283: 'Main menu', 284: 'Exit game',
    288: 'Retry', 289: 'Main menu', 290: 'Exit game',
    291: 'Sound: off', 292: 'Vibration: off', 293: 'Music: off',
    295: 'Restart this level?',
}


# FR.utf: the same ids in French, for the language menu ("lang" property 12).
# The game reads every file but EN.utf in the phone's default encoding, so
# these texts keep to ASCII.
STRINGS_FR = {
    0: 'Jouer', 1: 'Menu principal', 2: 'Continuer', 3: 'Aide', 4: 'Options', 5: 'A propos',
    6: 'Quitter', 7: 'Son : ', 8: 'Vibreur : ', 9: 'Retour', 10: 'Musique : ', 11: 'Langue',
    14: 'Difficulte', 15: 'Facile', 16: 'Normal', 17: 'Difficile', 18: 'Oui', 19: 'Non',
    20: 'Comment jouer', 21: 'Commandes', 22: 'Effacer la progression', 23: 'Reprendre',
    24: 'Recommencer', 25: 'Activer le son ?',
    26: 'Temps', 27: 'Voyous battus', 28: 'Bonus sante', 29: 'Bonus', 30: 'Score', 31: 'Total',
    32: 'Record : ',
    34: 'Niveau termine ! Les rues sont un peu plus sures ce soir.',
    35: 'Choix du niveau', 36: 'Patientez...',
    39: '5', 40: '2',
    43: 'Continuer', 46: 'Spider-Man 3', 47: 'Appuyez sur 5', 48: 'Version ',
    49: 'Spider-Man 3|pour telephones MIDP 2.0||Une version de travail : des formes simples '
        'remplacent les images et un court air la musique.',
    50: 'Marchez avec 4 et 6. Appuyez sur %2 pour sauter, puis encore en l\'air pour lancer une '
        'toile et vous balancer. Appuyez sur 8 pour vous accrocher aux murs et aux plafonds. '
        'Appuyez sur %1 pour frapper un voyou devant vous.|Battez tous les voyous pour ouvrir '
        'la porte de sortie, puis entrez-y. La touche de droite met le jeu en pause.',
    51: 'Niveau ', 53: 'Rejouer', 56: 'Menu', 60: 'Niveau termine',
    63: 'Appuyez sur 5 pour continuer', 64: 'Jouer', 65: ' :', 66: 'Non', 67: 'Oui',
    68: 'Quitter le jeu ?', 69: 'Revenir au menu principal ?', 70: 'Effacer toute la progression ?',
    73: 'Appuyez sur une touche',
    74: 'English', 75: 'Francais', 76: 'Italiano', 77: 'Deutsch', 78: 'Espanol', 79: 'Portugues',
    87: 'Choisir',
    140: 'Aucun record',
    192: 'Bravo ! Vous avez fini le jeu !',
    219: 'Entrainement sur les toits', 220: 'Toits des entrepots', 221: 'La rue des toiles',
    222: 'Le costume noir', 223: 'Verrieres du metro', 224: 'Le chantier', 225: 'Le combat final',
    233: 'Astuce : appuyez sur 2 en l\'air pour lancer une toile au-dessus d\'un trou.',
    234: 'Astuce : la porte s\'ouvre quand tous les voyous sont battus.',
    235: 'Astuce : appuyez sur 8 pour vous accrocher a un mur, puis grimpez.',
    236: 'Astuce : en costume rouge, votre sante revient peu a peu.',
    237: 'Astuce : appuyez encore sur 5 quand un coup porte pour enchainer.',
    238: 'Le costume noir frappe plus fort et vous soigne a chaque coup, mais il vous epuise.',
    252: 'Spider-Man est a terre !',
    256: 'Oui', 257: 'Non',
    258: 'Jouer', 259: 'Options', 260: 'Aide', 261: 'A propos', 262: 'Quitter',
    263: 'Facile', 264: 'Normal', 265: 'Difficile',
    266: 'Son : oui', 267: 'Langue', 268: 'Effacer la progression', 269: 'Retour',
    270: 'Vibreur : oui', 271: 'Musique : oui',
    275: 'Comment jouer', 276: 'Retour',
    280: 'Reprendre', 281: 'Recommencer', 282: 'Son : oui', 283: 'Menu principal', 284: 'Quitter le jeu',
    288: 'Rejouer', 289: 'Menu principal', 290: 'Quitter le jeu',
    291: 'Son : non', 292: 'Vibreur : non', 293: 'Musique : non',
    295: 'Recommencer ce niveau ?',
}


def strings_file(strings=STRINGS):
    """GameCanvas.loadStringResource reads one block of up to 20,000 bytes,
    splits it at '\\n' dropping the character before it (so CRLF), and sizes
    its table by the number of '[' in the block plus one: the '[' sit on the
    last line, where no shown text carries them."""
    count = max(strings) + 1
    lines = [strings.get(i, '') for i in range(count)]
    assert not any(c in t for t in lines for c in '[\r\n')
    data = ''.join(t + '\r\n' for t in lines) + '[' * (count + 1)
    data = data.encode('utf-8')
    assert len(data) < 20000
    return data


# ---------------------------------------------------------------- music

def theme_midi():
    """Format 0, one track, 96 ticks a beat, 120 beats a minute: a short motif."""
    events = b'\x00\xff\x51\x03\x07\xa1\x20'          # tempo: 500,000 us a beat
    events += b'\x00\xc0\x50'                          # program: square lead
    melody = [(64, 48), (67, 48), (69, 48), (71, 96), (69, 48), (67, 48), (64, 96),
              (62, 48), (64, 48), (67, 96), (64, 192)]
    for note, ticks in melody:
        events += bytes([0x00, 0x90, note, 100])
        events += midi_delta(ticks) + bytes([0x80, note, 64])
    events += b'\x00\xff\x2f\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(events)) + events)


def midi_delta(ticks):
    out = [ticks & 0x7f]
    ticks >>= 7
    while ticks:
        out.insert(0, 0x80 | (ticks & 0x7f))
        ticks >>= 7
    return bytes(out)


# ---------------------------------------------------------------- main

def main():
    os.makedirs(OUT, exist_ok=True)
    theme = theme_midi()
    files = {
        'RP1': page1(theme),
        'RP4': page4(),
        'RP5': page([level(spec) for spec in LEVELS]),     # 5120 + level - 1
        'RP6': page6(),
        'RP13': page13(),
        'RP15': page15(),
        'EN.utf': strings_file(),
        'FR.utf': strings_file(STRINGS_FR),
        'Theme.mid': theme,
    }
    for name, data in files.items():
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)
        print('%-10s %6d bytes' % (name, len(data)))


if __name__ == '__main__':
    main()
