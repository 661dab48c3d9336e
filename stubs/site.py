#!/usr/bin/env python3
"""Stand-in for the subtitle site and the online speech service (see README).

Run from anywhere: python3 stubs/site.py PORT. Serves 127.0.0.1:PORT until it is ended. Pages are
built on every request from stubs/site/catalog.json; the files it lists lie beside it. Speech is
espeak-ng's, made into an MP3 by lame."""
import html
import json
import os
import subprocess
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "site")


class Site(BaseHTTPRequestHandler):
    def send(self, body, ctype="text/html; charset=utf-8", code=200):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        with open(os.path.join(DATA, "catalog.json"), encoding="utf-8") as f:
            catalog = json.load(f)
        kind, _, name = url.path.strip("/").partition("/")
        ids = name.replace(".html", "").split("-")
        try:
            if url.path == "/search":
                q = query.get("q", "").lower()
                self.send("".join('<div class="item prel clearfix"><div class="tt clearfix"><a href="/subs/%d.html"><b>%s</b></a></div></div>'
                                  % (t, html.escape(title["name"])) for t, title in enumerate(catalog) if q in title["name"].lower()))
            elif kind == "subs" and len(ids) == 1:
                t = int(ids[0])
                rows = "".join('<tr><td class="first"><a href="/detail/%d-%d.html"><b>%s</b></a></td><td class="tac  hidden-xs">%s</td>'
                               '<td class="tac  hidden-xs">%s</td></tr>' % (t, s, html.escape(sub["title"]), html.escape(sub["lang"]), html.escape(sub["hot"]))
                               for s, sub in enumerate(catalog[t]["subs"]))
                self.send('<div class="subs box clearfix"><table><tbody>%s</tbody></table></div>' % rows)
            elif kind == "detail" and len(ids) == 2:
                sub = catalog[int(ids[0])]["subs"][int(ids[1])]
                self.send('<a id="down1" href="/download/%s">下载</a>' % html.escape(sub["file"]))
            elif kind == "download" and name in [sub["file"] for title in catalog for sub in title["subs"]]:
                with open(os.path.join(DATA, name), "rb") as f:
                    self.send(f.read(), "application/octet-stream")
            elif url.path == "/fanyivoice":
                wav = subprocess.run(["espeak-ng", "--stdout", query.get("word", "")], capture_output=True, check=True).stdout
                self.send(subprocess.run(["lame", "--quiet", "-", "-"], input=wav, capture_output=True, check=True).stdout, "audio/mpeg")
            else:
                raise LookupError
        except (LookupError, ValueError):
            self.send("not found", "text/plain", 404)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Site).serve_forever()
