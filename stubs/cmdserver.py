#!/usr/bin/env python3
"""Stand-in for the command server adwaken.cn:23925 of the UDP command engine (com.bravator.sdk.protocol).

Listens on 127.0.0.4 port 23925 (stubs/hosts) and answers by the protocol that WQHandler speaks. A packet is
byte 0 0x57, byte 1 its command code, bytes 2-3 the payload's length (big-endian), then the payload.
GET_CMD (1) is answered with the next command of COMMANDS (CMD, 2); a command reported done (CMD_RESULT, 3)
with ACK (4). Prints each packet it gets.
"""
import itertools
import socket
import struct

GET_CMD, CMD, CMD_RESULT, ACK = 1, 2, 3, 4
COMMANDS = itertools.cycle(["show-banner", "refresh", "sleep"])


def pack(code, payload):
    return struct.pack(">BBH", 0x57, code, len(payload)) + payload


if __name__ == "__main__":
    server = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    server.bind(("127.0.0.4", 23925))
    while True:
        packet, sender = server.recvfrom(65535)
        if len(packet) < 4 or packet[0] != 0x57:
            print("[cmd] from %s:%d: not a packet: %r" % (*sender, packet[:16]), flush=True)
            continue
        code, length = struct.unpack(">BH", packet[1:4])
        payload = packet[4:4 + length]
        print("[cmd] from %s:%d: code %d payload %r" % (*sender, code, payload.decode("utf-8", "replace")), flush=True)
        if code == GET_CMD:
            server.sendto(pack(CMD, next(COMMANDS).encode()), sender)
        elif code == CMD_RESULT:
            server.sendto(pack(ACK, payload), sender)
