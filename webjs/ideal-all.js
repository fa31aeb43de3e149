/*
 * ideal-all.js - page script of the web reader (also shipped as ideal-webaccess.user.js).
 *
 * Plain ES5. Below Android 4.4 this text runs as the body of
 *   javascript:(function() { ... })();
 * where the URL loader drops newlines and decodes percent escapes, so this file has:
 * no line comments, a semicolon after every statement, no percent sign and no hash sign.
 *
 * Messages to cpjs.sendToAndroid: 35 filler chars, type digit, 15 filler chars,
 * five-digit command id, payload (see WebReaderActivity.sendToAndroid).
 * Types: 0 = focused element text (META<name>_<text>), 2 = input state, 3 = control.
 */
(function () {
  var W = window, D = document;
  /* state lives on window, so running this text again keeps the focus */
  var S = W.IDEAL_STATE = W.IDEAL_STATE || { items: [], cur: -1, end: false, lastId: '00000' };
  var FILL35 = '-----------------------------------';
  var FILL15 = '---------------';
  var PCT = String.fromCharCode(37);
  var SKIP = /^(SCRIPT|STYLE|NOSCRIPT|TEMPLATE|HEAD|TITLE|META|LINK|IFRAME|FRAME|FRAMESET|OBJECT|EMBED|SVG|CANVAS|AUDIO|VIDEO|MAP|DATALIST|OPTION)$/;
  var INLINE = /^(A|ABBR|B|BDI|BDO|BIG|CITE|CODE|DEL|DFN|EM|FONT|I|INS|KBD|LABEL|MARK|NOBR|Q|S|SAMP|SMALL|SPAN|STRIKE|STRONG|SUB|SUP|TIME|TT|U|VAR)$/;

  function send(type, id, payload) {
    try { W.cpjs.sendToAndroid(FILL35 + type + FILL15 + id + payload); } catch (e) {}
  }
  function log(text) {
    try { W.cpjs.sendLog(text); } catch (e) {}
  }
  function fixId(id) {
    id = String(id == null ? '' : id);
    if (!/^[0-9]{1,5}$/.test(id)) { id = '0'; }
    return ('0000' + id).slice(-5);
  }
  function clean(s) {
    return String(s == null ? '' : s).replace(/\s+/g, ' ').replace(/^ | $/g, '');
  }
  function isHidden(el) {
    var cs;
    if (el.hidden || el.getAttribute('aria-hidden') === 'true') { return true; }
    cs = W.getComputedStyle ? W.getComputedStyle(el, null) : null;
    return !!cs && (cs.display === 'none' || cs.visibility === 'hidden');
  }
  function alive(n) {
    for (; n; n = n.parentNode) { if (n === D) { return true; } }
    return false;
  }
  function firstAlt(el) {
    var imgs = el.getElementsByTagName('img'), i;
    for (i = 0; i < imgs.length; i++) { if (clean(imgs[i].alt)) { return imgs[i].alt; } }
    return '';
  }
  /* text of an associated label, used when a control has nothing else to say */
  function labelOf(el) {
    var ls = D.getElementsByTagName('label'), i, p;
    if (el.getAttribute('aria-label')) { return el.getAttribute('aria-label'); }
    for (i = 0; el.id && i < ls.length; i++) {
      if (ls[i].htmlFor === el.id) { return ls[i].textContent; }
    }
    for (p = el.parentNode; p && p.tagName; p = p.parentNode) {
      if (p.tagName.toUpperCase() === 'LABEL') { return p.textContent; }
    }
    return el.title || '';
  }

  /* ---- collecting the readable elements in document order ---- */
  function gather() {
    var items = [], run = null;
    function flush() {
      if (run) {
        run.t = clean(run.raw);
        if (run.t) { items.push(run); }
      }
      run = null;
    }
    function add(kind, node, text, link) {
      flush();
      items.push({ k: kind, n: node, t: clean(text), a: link || null });
    }
    function walk(el) {
      var c, tag, type, v, a;
      for (c = el.firstChild; c; c = c.nextSibling) {
        if (c.nodeType === 3) {
          v = c.nodeValue;
          if (run) {
            run.raw += v;
            if (/\S/.test(v)) { run.e = c; }
          } else if (/\S/.test(v)) {
            run = { k: 'Text', n: c, e: c, raw: v };
          }
          continue;
        }
        if (c.nodeType !== 1) { continue; }
        tag = c.tagName.toUpperCase();
        if (SKIP.test(tag) || isHidden(c)) { continue; }
        if (/^H[1-6]$/.test(tag)) {
          a = c.getElementsByTagName('a')[0];
          add('Heading', c, c.textContent || firstAlt(c), a && a.getAttribute('href') != null ? a : null);
        } else if (tag === 'A' && c.getAttribute('href') != null) {
          add('Link', c, clean(c.textContent) || firstAlt(c) || c.title || c.getAttribute('aria-label') || c.getAttribute('href'));
        } else if (tag === 'IMG') {
          if (clean(c.alt)) { add('Image', c, c.alt); }
        } else if (tag === 'BUTTON') {
          add('Button', c, clean(c.textContent) || firstAlt(c) || labelOf(c));
        } else if (tag === 'INPUT') {
          type = (c.getAttribute('type') || 'text').toLowerCase();
          if (type === 'hidden') { continue; }
          if (/^(button|submit|reset|image|file)$/.test(type)) {
            add('Button', c, c.value || c.alt || labelOf(c));
          } else if (type === 'checkbox') {
            add('CheckBox', c, labelOf(c));
          } else if (type === 'radio') {
            add('Radio', c, labelOf(c));
          } else {
            add('EditText', c, '');
          }
        } else if (tag === 'TEXTAREA') {
          add('EditText', c, '');
        } else if (tag === 'SELECT') {
          add('Select', c, '');
        } else if (tag === 'BR') {
          flush();
        } else if (INLINE.test(tag)) {
          walk(c);
        } else {
          flush();
          walk(c);
          flush();
        }
      }
    }
    walk(D.body || D.documentElement);
    flush();
    return items;
  }

  /* re-collect, keeping the focus on the same node when it is still there */
  function collect() {
    var old = S.items[S.cur], oldCur = S.cur, i;
    S.items = gather();
    S.cur = -1;
    for (i = 0; old && i < S.items.length; i++) {
      if (S.items[i].n === old.n) { S.cur = i; break; }
    }
    if (old && S.cur < 0) { S.cur = Math.min(oldCur, S.items.length - 1); }
  }

  /* ---- describing the focused element ---- */
  function metaName(it) {
    if (it.k === 'CheckBox' || it.k === 'Radio') { return it.k + (it.n.checked ? 'On' : 'Off'); }
    return it.k;
  }
  function textOf(it) {
    var el = it.n, s = [], i;
    if (it.k === 'EditText') {
      return clean(el.type === 'password' ? '' : el.value) || clean(el.placeholder) || clean(labelOf(el));
    }
    if (it.k === 'Select') {
      for (i = 0; i < el.options.length; i++) {
        if (el.options[i].selected) { s.push(clean(el.options[i].text)); }
      }
      return s.join(', ') || clean(labelOf(el));
    }
    return it.t;
  }
  /* '_DM_' separates the picker's fields; keep it out of labels and texts */
  function dm(s) {
    return String(s).replace(/_DM/g, ' DM');
  }
  function combo(el) {
    var s = (el.multiple ? '1' : '0') + '____', i, o;
    for (i = 0; i < el.options.length; i++) {
      o = el.options[i];
      s += (i ? '_DM_' : '') + (o.selected ? '1' : '0') + dm(o.value) + '_DM_' +
        dm(clean(o.text) || o.value || String(i + 1));
    }
    return s;
  }
  function rectOf(it) {
    var r = null, rg;
    if (it.n.nodeType === 3) {
      try {
        rg = D.createRange();
        rg.setStart(it.n, 0);
        rg.setEnd(it.e, it.e.length);
        r = rg.getBoundingClientRect();
      } catch (e) {}
      if (!r || (!r.width && !r.height)) { r = it.n.parentNode.getBoundingClientRect(); }
      return r;
    }
    return it.n.getBoundingClientRect();
  }
  function viewW() {
    return Math.max(1, W.innerWidth || D.documentElement.clientWidth || 0);
  }
  function viewH() {
    return Math.max(1, W.innerHeight || D.documentElement.clientHeight || 0);
  }
  /* scroll the element into the viewport when it is outside, return its rect */
  function show(it) {
    var r = rectOf(it), h = viewH();
    if (r.bottom <= 0 || r.top >= h) {
      W.scrollBy(0, Math.round(r.top - h / 4));
      r = rectOf(it);
    }
    return r;
  }
  function num(x) {
    return String(Math.round(x) || 0);
  }
  /* input state, NTS, RECT, GETLINK, then the text (type 0, spoken when id matches) */
  function report(id) {
    var it = S.items[S.cur], el = it.n, r, link;
    if (it.k === 'EditText') {
      send('2', id, 'EditTextInput:' + el.value);
    } else if (it.k === 'Select' && el.options.length) {
      send('2', id, 'ComboBoxValue:' + combo(el));
    } else {
      send('2', id, 'CLEAR');
    }
    send('2', id, 'NTS:{"i":' + S.cur + '}');
    r = show(it);
    send('2', id, 'RECT' + [num(r.left), num(r.top), num(r.right), num(r.bottom), viewW(), viewH()].join('_'));
    link = it.k === 'Link' ? el : it.a;
    if (link && link.href) {
      /* the app turns every '(percent)25' back into '(percent)' */
      send('2', id, 'GETLINK_' + link.href.split(PCT).join(PCT + '25'));
    }
    send('0', id, 'META' + metaName(it) + '_' + textOf(it));
  }
  function move(step, id) {
    var n;
    id = fixId(id);
    S.lastId = id;
    if (!S.items.length || (S.items[S.cur] && !alive(S.items[S.cur].n))) { collect(); }
    n = S.end ? (step > 0 ? S.cur + 1 : S.cur) : S.cur + step;
    if (n >= S.items.length) {
      collect();
      n = S.cur + 1;
    }
    if (n >= S.items.length || !S.items.length) {
      S.end = true;
      send('2', id, 'CLEAR');
      send('0', id, 'METAPageEnd_');
      return;
    }
    S.end = false;
    S.cur = Math.max(0, n);
    report(id);
  }
  function click(el) {
    var ev;
    if (el.click) {
      el.click();
      return;
    }
    ev = D.createEvent('MouseEvents');
    ev.initMouseEvent('click', true, true, W, 1, 0, 0, 0, 0, false, false, false, false, 0, null);
    el.dispatchEvent(ev);
  }
  function fire(el, name) {
    var ev = D.createEvent('HTMLEvents');
    ev.initEvent(name, true, false);
    el.dispatchEvent(ev);
  }
  function current() {
    var it = S.items[S.cur];
    return it && !S.end && alive(it.n) ? it : null;
  }
  function page(dir) {
    var y = W.pageYOffset || D.documentElement.scrollTop || 0, h = viewH();
    var total = Math.max(D.documentElement.scrollHeight, D.body ? D.body.scrollHeight : 0);
    if (dir > 0 && y + h >= total - 1) {
      send('3', '00000', 'PageisEnd_');
    } else if (dir < 0 && y <= 0) {
      send('3', '00000', 'PageisStart_');
    } else {
      W.scrollBy(0, dir * h);
      send('3', '00000', dir > 0 ? 'NextPage_' : 'PrevPage_');
    }
  }

  /* ---- the interface the app calls ---- */
  W.GET_ALLNODES = function () {
    collect();
    send('3', '00000', 'LOAD_SCRIPT_SUCCESS' + location.href);
    send('3', '00000', 'LOADFINISHED');
  };
  W.GET_ALLNODES_ON_LOAD_PAGE_FINISH = W.GET_ALLNODES;
  W.INIT_GLOBAL_ALLNODES = W.GET_ALLNODES;

  W.IDEAL_INTERFACE_ReadNext = function (id) { move(1, id); };
  W.IDEAL_INTERFACE_ReadPrevious = function (id) { move(-1, id); };

  W.IDEAL_INTERFACE_ActOnCurrentElem = function (id) {
    var it = current(), el;
    id = fixId(id);
    S.lastId = id;
    if (!it) { return; }
    if (it.k === 'EditText' || it.k === 'Select') {
      it.n.focus();
      return;
    }
    el = it.k === 'Text' ? it.n.parentNode : (it.a || it.n);
    click(el);
    if ((it.k === 'CheckBox' || it.k === 'Radio') && alive(it.n)) {
      send('0', id, 'META' + metaName(it) + '_' + textOf(it));
    }
  };

  /* json is the object the script sent after NTS: */
  W.IDEAL_INTERFACE_SetCurrentElem = function (json) {
    var i;
    if (typeof json === 'string') {
      try { json = JSON.parse(json); } catch (e) { return; }
    }
    if (!S.items.length) { collect(); }
    i = json && typeof json.i === 'number' ? Math.min(json.i, S.items.length - 1) : -1;
    if (i < 0) { return; }
    S.cur = i;
    S.end = false;
    report('00000');
  };

  /* edit field: the text; single select: option index or ''; multiple: '1,0,1' */
  W.IDEAL_INTERFACE_SetCurrentElemValue = function (value) {
    var it = current(), el, f, i, n;
    if (!it) { return; }
    el = it.n;
    value = String(value == null ? '' : value);
    if (it.k === 'EditText') {
      el.value = value;
    } else if (it.k === 'Select') {
      if (el.multiple) {
        f = value.split(',');
        for (i = 0; i < el.options.length; i++) { el.options[i].selected = f[i] === '1'; }
      } else {
        n = parseInt(value, 10);
        el.selectedIndex = isNaN(n) ? -1 : n;
      }
    } else {
      return;
    }
    fire(el, 'input');
    fire(el, 'change');
    report(S.lastId);
  };

  W.IDEAL_INTERFACE_GET_VIRTUAL = function () {
    var i;
    collect();
    send('3', '00000', 'VIRTUAL_START');
    for (i = 0; i < S.items.length; i++) { send('3', '00000', 'VIRTUAL ' + textOf(S.items[i])); }
    send('3', '00000', 'VIRTUAL_END');
  };

  W.IDEAL_DOM_GET_NEXTPAGE = function () { page(1); };
  W.IDEAL_DOM_GET_PREVPAGE = function () { page(-1); };

  W.debugDumpDOMTree = function () {
    var out = [];
    function dump(el, indent) {
      var c, t = '', tag = el.tagName.toLowerCase();
      for (c = el.firstChild; c; c = c.nextSibling) {
        if (c.nodeType === 3 && !SKIP.test(tag.toUpperCase())) { t += c.nodeValue; }
      }
      out.push(indent + '<' + tag + (el.id ? ' id=' + el.id : '') + '> ' + clean(t).substr(0, 40));
      for (c = el.firstChild; c; c = c.nextSibling) {
        if (c.nodeType === 1) { dump(c, indent + '  '); }
      }
    }
    dump(D.documentElement, '');
    log(out.join('\n'));
  };
  W.debugDumpDOMTreeFull = function () {
    log(D.documentElement.outerHTML);
  };

  /* Below 4.4 nobody calls GET_ALLNODES until the app has seen LOAD_SCRIPT_SUCCESS,
     so announce ourselves when not loaded through a script element. */
  if (!D.currentScript) { W.GET_ALLNODES(); }
})();
