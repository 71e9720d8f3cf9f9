// Stand-in for the app's backend (the Super Recharge PHP API on backend.example, api.rechargeapp.example, recharge-api.example, wallet-api.example, offers.example, app.example): HTTPS on 127.0.0.1:443, state in memory, seeded from a JSON data file.
'use strict';
const https = require('https'), fs = require('fs'), crypto = require('crypto');

const [dataFile, pfxFile, pfxPassword, logFile] = process.argv.slice(2);
if (!logFile) {
  console.error('usage: node server.js <dataFile> <pfxFile> <pfxPassword> <logFile>');
  process.exit(2);
}
const data = JSON.parse(fs.readFileSync(dataFile, 'utf8'));
const log = line => fs.appendFileSync(logFile, line + '\n');

// ---- state ----
const pendingOtp = new Map();   // mobile -> otp waiting to be verified
const users = new Map();        // userid -> {id, mobile, salt, balance, tx: [], credited: Set}
const userByMobile = new Map(); // mobile -> user
let nextUserId = 1001;
const shortByLong = new Map(), longByCode = new Map();
const referredNewUsers = new Set();
const records = { devicedata: [], submitUserInfo: [], feedback: [] };

const OFFER_FIELDS = ['offer_id', 'offer_description', 'offer_image', 'offer_url', 'offer_provider', 'offer_cap',
  'offer_allow_download', 'offer_allow_sharing', 'offer_download_credit', 'offer_sharing_credit',
  'download_instructions', 'share_instructions'];
const plainOffer = o => Object.fromEntries(OFFER_FIELDS.map(f => [f, f === 'offer_image' ? '' : String(o[f] ?? '')]));
const providerKeys = name => data.providers.find(p => p.provider_name === name);

function addTransaction(user, type, description, amount) {
  user.balance += type === 'ADD' ? amount : -amount;
  user.tx.unshift({ transaction_type: type, offer_description: description, transaction_credit: String(amount) });
}

function shorten(longUrl) {
  let code = shortByLong.get(longUrl);
  if (!code) {
    code = crypto.createHash('sha256').update(longUrl).digest('base64url').slice(0, 7);
    while (longByCode.has(code)) code += 'x'; // practically never
    shortByLong.set(longUrl, code);
    longByCode.set(code, longUrl);
  }
  return 'https://offers.example/s/' + code;
}

function shareLink(offer, user) {
  const k = providerKeys(offer.offer_provider);
  return shorten(`${offer.offer_url}&${k.s1}=${offer.offer_provider}&${k.s2}=${user.id}&${k.s3}=${user.salt}` +
    `&${k.s4}=SHARE&${k.s5}=${offer.offer_id}`);
}

// user from {userid, salt}, or null when the user is unknown or the salt is not the current OTP
function authUser(p) {
  const u = users.get(String(p.userid ?? ''));
  return u && p.salt != null && String(p.salt) === u.salt ? u : null;
}

// ---- pages ----
const page = (title, body, lang = 'en') =>
  `<!DOCTYPE html><html lang="${lang}"><head><meta charset="utf-8"><title>${title}</title></head>` +
  `<body><h1>${title}</h1>${body}</body></html>`;
const PAGES = {
  'faqs.html': page('FAQs', '<h3>How do I earn?</h3><p>Download or share an offer from the offer wall. The credit is added to your wallet.</p>' +
    '<h3>How do I recharge?</h3><p>Open Redeem, pick operator and amount, and tap Recharge. The amount is taken from your wallet.</p>'),
  'faqs-hindi.html': page('अक्सर पूछे जाने वाले प्रश्न', '<h3>मैं कैसे कमाऊँ?</h3><p>ऑफ़र वॉल से कोई ऑफ़र डाउनलोड या शेयर करें। राशि आपके वॉलेट में जुड़ जाएगी।</p>' +
    '<h3>रिचार्ज कैसे करें?</h3><p>रिडीम खोलें, ऑपरेटर और राशि चुनें और रिचार्ज दबाएँ।</p>', 'hi'),
  'missingrecharges.html': page('Missing recharges', '<p>Recharges are usually done within 24 hours. ' +
    'If yours has not arrived after that, send us feedback with your number and the amount.</p>'),
  'missingrecharges-hindi.html': page('रिचार्ज नहीं मिला', '<p>रिचार्ज आमतौर पर 24 घंटे में हो जाता है। ' +
    'अगर उसके बाद भी नहीं मिला, तो अपने नंबर और राशि के साथ हमें फ़ीडबैक भेजें।</p>', 'hi'),
  'privacypolicy.html': page('Privacy Policy', '<p>We keep your number and your wallet history to run your account, and share them with no one.</p>'),
  'privacypolicy-hindi.html': page('गोपनीयता नीति', '<p>हम आपका नंबर और वॉलेट का इतिहास केवल आपका खाता चलाने के लिए रखते हैं और किसी से साझा नहीं करते।</p>', 'hi'),
  'termsandconditions.html': page('Terms &amp; Conditions', '<p>Credit is added once per offer and action, and is spent only on recharges.</p>'),
  'termsandconditions-hindi.html': page('नियम और शर्तें', '<p>हर ऑफ़र और काम के लिए राशि एक बार जुड़ती है और केवल रिचार्ज पर खर्च होती है।</p>', 'hi'),
};

// ---- endpoints: (query, body) -> [status, json] or [status, html, 'html'] or [status, null, {Location}] ----
const INVALID_USER = [401, { code: 401, description: 'Invalid user' }];
const USER_ENDPOINTS = new Set(['wallet.php', 'transactions.php', 'redeem.php', 'offers.php', 'recommendedoffers.php']);

const routes = {
  'requestotp.php': (q, b) => {
    const mobile = String(b.mobile ?? '');
    if (!/^\d{10}$/.test(mobile)) return [200, { code: 1, description: 'Invalid number' }];
    const otp = String(crypto.randomInt(0, 10000)).padStart(4, '0');
    pendingOtp.set(mobile, otp);
    log(`SMS to ${mobile}: Your Super Recharge OTP is ${otp}`);
    return [200, { code: 0 }];
  },
  'verifyotp.php': (q, b) => {
    const mobile = String(b.mobile ?? ''), otp = String(b.otp ?? '');
    if (!pendingOtp.has(mobile) || pendingOtp.get(mobile) !== otp) return [200, { code: 1, description: 'Wrong OTP' }];
    pendingOtp.delete(mobile);
    let u = userByMobile.get(mobile);
    if (!u) {
      u = { id: String(nextUserId++), mobile, salt: '', balance: 0, tx: [], credited: new Set() };
      users.set(u.id, u);
      userByMobile.set(mobile, u);
    }
    u.salt = otp;
    return [200, { code: 0, userid: u.id }];
  },
  'wallet.php': (q, b, u) => [200, { current_balance: u.balance }],
  'transactions.php': (q, b, u) => [200, { current_balance: u.balance, transactionHistory: u.tx }],
  'redeem.php': (q, b, u) => {
    const amount = Number(b.rechargeamount);
    if (!Number.isInteger(amount) || amount <= 0) return [200, { code: 1, description: 'Invalid amount' }];
    if (amount > u.balance) return [200, { code: 2, description: 'Insufficient balance' }];
    addTransaction(u, 'REDEEM', `Recharge of ${b.rechargenumber} (${b.operator})`, amount);
    return [200, { code: 0, description: 'Recharge request received' }];
  },
  'parameters.php': () => [200, data.providers],
  'shuffler.php': q => {
    if (q.get('requestedService') === 'getCategories')
      return [200, data.statusCategories.map(c => ({ category_name: c.category_name, category_id: c.category_id }))];
    if (q.get('requestedService') === 'getRandomStatus') {
      const cat = data.statusCategories.find(c => c.category_id === q.get('categoryID'));
      const n = Math.min(Math.max(parseInt(q.get('statusCount'), 10) || 0, 0), 1000);
      if (!cat || !cat.statuses.length) return [200, []];
      return [200, Array.from({ length: n }, () => ({ status: cat.statuses[crypto.randomInt(cat.statuses.length)] }))];
    }
    return [400, { code: 1, description: 'Unknown requestedService' }];
  },
  'yourls-api.php': q => {
    if (q.get('action') !== 'shorturl' || !q.get('url')) return [400, { code: 1, description: 'Need action=shorturl and url' }];
    return [200, { shorturl: shorten(q.get('url')) }];
  },
  'offers.php': (q, b, u) => [200, data.offers.map(o => ({ ...plainOffer(o), shorturl: shareLink(o, u) }))],
  'recommendedoffers.php': (q, b, u) =>
    [200, data.offers.filter(o => o.recommended).map(o => ({ ...plainOffer(o), shorturl: shareLink(o, u) }))],
  'singleofferdetails.php': q => {
    const o = data.offers.find(x => x.offer_id === q.get('offerid'));
    return [200, o ? [plainOffer(o)] : []];
  },
  'track.php': q => {
    const html = (status, text) => [status, page(text, ''), 'html'];
    const o = data.offers.find(x => x.offer_id === q.get('offer'));
    const k = o && providerKeys(o.offer_provider);
    if (!k) return html(200, 'Invalid link');
    const action = q.get(k.s4);
    const allowed = { DOWNLOAD: o.offer_allow_download, SHARE: o.offer_allow_sharing }[action] === '1';
    if (!allowed || q.get(k.s1) !== o.offer_provider || q.get(k.s5) !== o.offer_id) return html(200, 'Invalid link');
    const u = authUser({ userid: q.get(k.s2), salt: q.get(k.s3) });
    if (!u) return html(401, 'Invalid user');
    const key = `${o.offer_id}:${action}`;
    if (u.credited.has(key)) return html(200, 'Already credited');
    const credit = Number(action === 'DOWNLOAD' ? o.offer_download_credit : o.offer_sharing_credit);
    u.credited.add(key);
    addTransaction(u, 'ADD', o.offer_description, credit);
    return html(200, `Credited ₹${credit}`);
  },
  'devicedata.php': (q, b) => (records.devicedata.push(b), [200, { code: 0 }]),
  'submitUserInfo.php': (q, b) => (records.submitUserInfo.push(b), [200, { code: 0 }]),
  'feedback.php': (q, b) => (records.feedback.push(b), [200, { code: 0 }]),
  'referrel_track.php': q => {
    const newUser = users.get(q.get('referrer') ?? ''), inviter = users.get(q.get('referee') ?? '');
    if (!inviter || !newUser || inviter === newUser) return [200, { code: 1, description: 'Unknown user' }];
    if (referredNewUsers.has(newUser.id)) return [200, { code: 1, description: 'Already counted' }];
    referredNewUsers.add(newUser.id);
    addTransaction(inviter, 'ADD', 'Referral bonus', 5);
    return [200, { code: 0 }];
  },
};

function handle(method, url, body) {
  const short = url.pathname.match(/^\/s\/([^/]+)$/);
  if (short) {
    const target = longByCode.get(short[1]);
    return target ? [302, null, { Location: target }] : [404, { code: 404 }];
  }
  const name = url.pathname.split('/').pop();
  if (PAGES[name]) return [200, PAGES[name], 'html'];
  const route = routes[name];
  if (!route) return [404, { code: 404 }];
  const params = method === 'POST' ? body : Object.fromEntries(url.searchParams);
  let user = null;
  if (USER_ENDPOINTS.has(name) || ('userid' in params && 'salt' in params)) {
    user = authUser(params);
    if (!user) return INVALID_USER;
  }
  return route(url.searchParams, body, user);
}

const server = https.createServer({ pfx: fs.readFileSync(pfxFile), passphrase: pfxPassword }, (req, res) => {
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    const raw = Buffer.concat(chunks).toString('utf8');
    let body = {};
    if (req.method === 'POST') {
      try { body = JSON.parse(raw || '{}'); } catch { body = {}; }
      if (!body || typeof body !== 'object') body = {};
    }
    log(`${req.method} ${req.url}` + (req.method === 'POST' ? ' ' + (raw.replace(/\s*\n\s*/g, ' ').trim() || '{}') : ''));
    let status, payload, kind;
    try {
      [status, payload, kind] = handle(req.method, new URL(req.url, `https://${req.headers.host || 'backend.example'}`), body);
    } catch (e) {
      log(`ERROR ${e.stack}`);
      [status, payload] = [500, { code: 500, description: 'Server error' }];
    }
    if (status === 302) { res.writeHead(302, kind); return res.end(); }
    if (kind === 'html') {
      res.writeHead(status, { 'Content-Type': 'text/html; charset=utf-8' });
      return res.end(payload);
    }
    res.writeHead(status, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(payload));
  });
});
server.on('error', e => { console.error(`backend: ${e.message}`); process.exit(1); });
server.listen(443, '127.0.0.1', () => log('# backend listening on https://127.0.0.1:443'));
