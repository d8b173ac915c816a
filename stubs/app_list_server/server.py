#!/usr/bin/env python3
"""Stand-in for the maker's app-list server, which can't be had here. It serves the files of this
folder on this machine; /app_link/<name>/ answers with <name>.json. Usage: server.py [port]"""
import functools
import http.server
import os
import sys


class Handler(http.server.SimpleHTTPRequestHandler):
    def translate_path(self, path):
        parts = path.split("?")[0].strip("/").split("/")
        if len(parts) == 2 and parts[0] == "app_link":
            path = "/" + parts[1] + ".json"
        return super().translate_path(path)


port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
handler = functools.partial(Handler, directory=os.path.dirname(os.path.abspath(__file__)))
http.server.ThreadingHTTPServer(("127.0.0.1", port), handler).serve_forever()
