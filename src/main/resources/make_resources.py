#!/usr/bin/env python3
"""Writes the placeholder resource files f1 .. f13 into the directory of this script.

Run: python3 make_resources.py   (Python 3, standard library only; the output is deterministic)

Container: a file is a plain run of blocks, each a 4-byte big-endian length and that many bytes
(CommandPlayer). Each file holds every block its load commands name, skipped ones included:

  file  loaded by                     blocks (index: kind)
  f1    StateLoader                   0-8 Phrase, 9-15 AudioPhrase, 16-69 Phrase (alternate groups
                                      of TileTable.LENGTHS are skipped); each 1 byte (the SMAF
                                      stand-ins accept any bytes)
  f2    StateLoader                   0-51 stage scripts (ASCII, see below)
  f3    StateLoader                   0-44 string tables: records of [u16 BE length][ASCII]
  f4    MessageBox                    0-1 animation, 2 region table
  f9    SceneLoader, MessageBox       0 PNG 240x240 (dialog background), 1 PNG 8x8
  f5    MessageBox                    0-4 animation, 5 region table
  f10   MessageBox                    0-1 texture (1x1 BMP)
  f6    RenderPipeline                0-47 animation (4-6: menu background, 18: menu row positions),
                                      48-50 region table
  f11   RenderPipeline                0-3 texture
  f7    LoadingScreen                 0-11 animation (0, 1: play background), 12-17 region table
  f12   LoadingScreen                 0-8 PNG 8x8 (each mode loads six of them)
  f8    LoadingScreen                 0-358 animation, 359-369 region table
  f13   LoadingScreen                 0-8 texture (each mode loads seven of them)

Animation block (Sprite, RegionSprite, FrameSprite, TextScroller...): u8 positions before it
finishes, u16 frame count, per frame [u16 offset of its entry list][u8 entry count], then the
entries; a frame may have no entries. Every block here has 1 position, so it finishes after one
pass. The default block draws nothing: 8 frames of one layout entry (first s16 -1, kind -256:
nothing drawn, x y w h angle 0).
Blocks that are not the default:
  f8 55, 83      field rectangle (-110,-100, 94x182); the board origin is its top-left corner
  f8 74          next-piece box (10,-99, 50x80); the previews sit around its centre
  f8 75-77       next-piece previews 0-2: offset of the piece, scale 4096
  f8 135-140, 147-164, 171-176
                 cell and piece parts: one flat quad (kind -1) of 14x14 centred on the cell,
                 coloured by (index - base) % 6: 0 garbage grey, 1-5 the five colours
  f8 141-146     cells about to clear: a small white square (blinks)
  f8 330-351     piece part layouts (SpriteIdTable), 16 frames = rotation phase: the pivot groups
                 stay at 0,0; the other part circles it at one cell (15, 10 or 30 px by board)
  f6 4-6         menu background (TrackTransition, drawn first): one opaque quad over the screen
  f6 18          menu row positions read by TrackRenderer (frame 0 list rows, 1 setting names,
                 2 setting values)
  f6 22-27       list row motions (TrackRenderer, PlainSpriteGroup: a frame's x, y move the row, a
                 frame without entries hides it), 8 frames, a row is 26 px: 22 comes in from one
                 row above, 23 moves down one row, 24 moves down one row and ends hidden, 25 moves
                 up one row and ends hidden, 26 moves up one row, 27 comes in from one row below;
                 20 and 21 (the default block) keep the row in place
  f7 0, 1        play background (StatusSender, drawn first; 0 in list A, 1 otherwise): one opaque
                 rectangle over the screen, so each frame starts clear
Region tables are 5 zero bytes (one unused row).

Stage scripts (f2): every label ends with return. Block numbers follow the code: the menu starts
script 34 + course (list A courses 0-6, practice courses 7-16, trial time attack 51); a practice
course then runs OffsetTable.OFFSETS[course - 7] + n (trial time attack: 32 + n), n = 0 .. total-1,
where total is set by SetExamNum.
  34-40          plain stage: play until 5 groups have popped (SetClearIf) or the board has
                 topped out (SetFailIf); then ExitTutorial. Every script sets SetColors (the piece
                 colour count, needed before the first piece) and SetFever 0.
  41-49, 0-26    drill: preset board, target 2-chain; DrillChecker runs drill_com_succeed on the
                 2-chain, drill_com_fail2 on a smaller chain or a top-out; SetExamNum = course size
  50, 51         time-attack course start: SetExamNum 5 (trial 1) and end at once, so the course
                 goes on to its chain stages (a clear here would store record index -1)
  27-31, 32, 33  time attack: NazoTimerStart, then play until a chain of 3 .. 7 (32: 3, 33: 4)
                 links in one turn, or a top-out, as in the plain stage
Apart from the SetExamNum count and the chain target, 0-26 and 41-49 are one drill, 34-40 one
plain stage and 27-33 one time-attack stage. The scripts carry no comments: a ':' anywhere can be
taken for a label, and a '//' in a skipped block breaks the interpreter's skip.
"""
import os
import struct
import zlib

OUT = os.path.dirname(os.path.abspath(__file__))


def container(blocks):
    return b''.join(struct.pack('>I', len(b)) + b for b in blocks)


# ---- images ----------------------------------------------------------------------------------

def png(w, h, rgb):
    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data))
    raw = (b'\0' + bytes(rgb) * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def bmp():
    # 1x1, 8 bits per pixel, one palette entry (black), pixel row padded to 4 bytes.
    info = struct.pack('<IiiHHIIiiII', 40, 1, 1, 1, 8, 0, 4, 2835, 2835, 1, 1)
    return b'BM' + struct.pack('<IHHI', 62, 0, 0, 58) + info + b'\0\0\0\0' + b'\0\0\0\0'


# ---- animation blocks ------------------------------------------------------------------------

def layout(x=0, y=0, w=0, h=0):
    # kind -256: no drawing; its x, y, w, h (and angle 0) are read by the layout helpers
    return struct.pack('>hhhhHHhH', -1, -256, x, y, w, h, 0, 0)


def quad(rgb, x=-7, y=-7, w=14, h=14):
    # kind -1: Sprite draws a flat quad of colour rgb, opaque (flags 0); RegionSprite fills the
    # rectangle (it reads no flags byte)
    return struct.pack('>hhhhHH', -1, -1, x, y, w, h) + struct.pack('>I', rgb)[1:] + b'\0'


def anim(frames):
    """frames: one entry (bytes) per frame, or None for no entries; equal entries are stored once."""
    offsets, body = {None: 0}, b''
    start = 3 + 3 * len(frames)
    for e in frames:
        if e not in offsets:
            offsets[e] = start + len(body)
            body += e
    return (struct.pack('>BH', 1, len(frames))
            + b''.join(struct.pack('>HB', offsets[e], e is not None) for e in frames) + body)


DEFAULT = anim([layout()] * 8)     # the default block: draws nothing, finishes after 8 updates
BG = anim([quad(0x181830, -120, -120, 240, 240)])   # a background: covers the 240x240 screen
REGION = b'\0' * 5

SINE = [0, 1567, 2896, 3784, 4096, 3784, 2896, 1567, 0, -1567, -2896, -3784, -4096, -3784, -2896, -1567]


def rnd(v):
    return int(v + 0.5) if v >= 0 else -int(-v + 0.5)


def f8_blocks():
    b = [DEFAULT] * 359
    field = anim([layout(-110, -100, 94, 182)] * 8)
    b[55] = b[83] = field
    b[74] = anim([layout(10, -99, 50, 80)] * 8)
    for i, (x, y) in enumerate([(-12, 0), (12, 20), (0, 40)]):
        b[75 + i] = anim([layout(x, y, 4096, 4096)] * 8)
    colours = [0x909090, 0xFF4040, 0x40E040, 0x4080FF, 0xFFE040, 0xC060FF]
    for base in (135, 147, 153, 159, 171):
        for i in range(6):
            b[base + i] = anim([quad(colours[i])])
    for i in range(6):
        b[141 + i] = anim([quad(0xFFFFFF, -3, -3, 6, 6)])
    # SpriteIdTable rows (board modes 0, 1, 2): pivot groups and the circling second part
    for pivots, others, size in (((330, 332), (331, 333), 15), ((348, 350), (349, 351), 10),
                                 ((339, 341), (340, 342), 30)):
        for p in pivots:
            b[p] = anim([layout(0, 0, 4096, 4096)] * 16)
        for o in others:
            b[o] = anim([layout(rnd(size * SINE[f] / 4096.0), rnd(-size * SINE[(f + 4) % 16] / 4096.0),
                                4096, 4096) for f in range(16)])
    return b + [REGION] * 11


def f6_blocks():
    b = [DEFAULT] * 48
    b[4] = b[5] = b[6] = BG
    b[18] = anim([layout(-90, -50), layout(-100, -50), layout(100, -50)] + [layout()] * 5)
    for i, (start, end, hide) in enumerate([(-26, 0, False), (0, 26, False), (0, 26, True),
                                            (0, -26, True), (0, -26, False), (26, 0, False)]):
        frames = [layout(0, rnd(start + (end - start) * f / 7.0)) for f in range(8)]
        b[22 + i] = anim(frames[:7] + [None] if hide else frames)
    return b + [REGION] * 3


# ---- strings ---------------------------------------------------------------------------------

def table(texts):
    return b''.join(struct.pack('>H', len(t)) + t.encode('ascii') for t in texts)


def f3_blocks():
    slots = [table(['Text %d.%d' % (s, r) for r in range(16)]) for s in range(45)]
    slots[0] = table(['Lessons', 'Practice', 'Settings', 'Ranking', 'Site'])     # main menu row texts
    slots[5] = table(['Lesson %d' % (i + 1) for i in range(7)])                  # list A rows
    slots[6] = table(['Drill %d' % (i + 1) for i in range(9)] + ['Time Attack'])  # practice rows
    slots[7] = table(['Sound', 'Vibration', 'Keys',                              # setting names
                      'Mute', 'Vol 1', 'Vol 2', 'Vol 3', 'Vol 4',                 # 3 + volume
                      'On', 'Off',                                               # 8 + vibration
                      'Type A', 'Type B', 'Type C', 'Type D'])                   # 10 + key layout
    slots[8] = table(['Choice 1', 'Choice 2'])
    return slots


# ---- stage scripts ---------------------------------------------------------------------------

def play(goal, per_turn):
    """Plain stage (per_turn False: goal groups popped in all) or time attack (per_turn True:
    a chain of goal links in one turn, timed), judged when the chain ends. main polls ChkFail; a
    spawn cell blocked for 30 polls with no chain link in between is a top-out."""
    timer = 'NazoTimerStart\n' if per_turn else ''
    reset = ':phase_fall_start\nset count 0\nreturn\n' if per_turn else ''
    return ('''
:main
int won 0
int count 0
int dead 0
int idle 0
SetColors 4
SetFever 0
%swhile
wait 8
set dead ChkFail 0
if dead = 1
add idle idle 1
else
set idle 0
endif
if idle > 30
break
endif
if won = 1
break
endif
loop
if won = 1
SetClearIf
wait 240
else
SetFailIf
wait 120
endif
ExitTutorial
return
:phase_player_init
return
%s:phase_chain_start
add count count 1
set idle 0
return
:phase_chain_end
if count >= %d
set won 1
endif
return
''' % (timer, reset, goal)).encode('ascii')


# Drill board: rows 2..14, six columns. Dropping a 1 into column 1 (or a 2 into column 6) pops
# the three next to it; the cell above them falls beside three of its colour: a 2-chain.
DRILL_FIELD = [0] * 6 * 9 + [0, 3, 0, 0, 1, 0] + [0, 1, 3, 1, 2, 0] * 3


def drill(total):
    fail = 'SetFailIf\nwait 120\nExitTutorial\nreturn\n'
    return ('''
:main
int chk_clear 1
int need_chain 2
int need_turn 99
int enable_vanishchk 1
int enable_stockchk 0
int now_turn 0
int chain_count 0
int chk_dead 0
int shadow_flg 0
int wait_flg 0
SetColors 3
SetFever 0
SetExamNum %d
SetField %s
return
:phase_player_init
return
:phase_fall_start
add now_turn now_turn 1
set chain_count 0
set wait_flg 0
return
:phase_chain_start
add chain_count chain_count 1
return
:phase_chain_end
set wait_flg 1
return
:drill_com_succeed
SetClearIf
wait 240
ExitTutorial
return
:drill_com_fail1
%s:drill_com_fail2
%s:drill_com_fail3
%s''' % (total, ' '.join(map(str, DRILL_FIELD)), fail, fail, fail)).encode('ascii')


def course_start(total):
    return ('''
:main
SetColors 4
SetFever 0
SetExamNum %d
ExitTutorial
return
:phase_player_init
return
''' % total).encode('ascii')


def f2_blocks():
    s = [None] * 52
    sizes = [4, 3, 3, 3, 3, 3, 3, 3, 2]            # practice courses 7-15 (OffsetTable.OFFSETS)
    first = 0
    for c, n in enumerate(sizes):
        s[41 + c] = drill(n)
        for i in range(first, first + n):
            s[i] = drill(n)
        first += n
    for i in range(5):                             # time attack 27-31: chains of 3 .. 7
        s[27 + i] = play(3 + i, True)
    s[32], s[33] = play(3, True), play(4, True)    # trial time attack
    for i in range(34, 41):                        # list A
        s[i] = play(5, False)
    s[50], s[51] = course_start(5), course_start(1)
    return s


# ---- files -----------------------------------------------------------------------------------

def files():
    one = b'\0'
    return {
        1: [one] * 70,
        2: f2_blocks(),
        3: f3_blocks(),
        4: [DEFAULT] * 2 + [REGION],
        5: [DEFAULT] * 5 + [REGION],
        6: f6_blocks(),
        7: [BG] * 2 + [DEFAULT] * 10 + [REGION] * 6,
        8: f8_blocks(),
        9: [png(240, 240, (24, 24, 48)), png(8, 8, (0, 0, 0))],
        10: [bmp()] * 2,
        11: [bmp()] * 4,
        12: [png(8, 8, (0, 0, 0))] * 9,
        13: [bmp()] * 9,
    }


if __name__ == '__main__':
    for n, blocks in files().items():
        with open(os.path.join(OUT, 'f%d' % n), 'wb') as f:
            f.write(container(blocks))
