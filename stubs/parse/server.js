// Local backend (stand-in for the app's hosted servers): the real parse-server on PostgreSQL +
// PostGIS with the app's cloud code, files kept on disk, password-reset mail written to a folder,
// and the config route that config/ReadBackendConfigTask fetches, served over HTTPS with the
// certificate that the app pins (res/raw/api_atlasguides_com).
const fs = require('fs');
const path = require('path');
const https = require('https');
const s = require('./settings');
process.chdir(s.state); // parse-server's logs and the files adapter's files go there
const express = require('express');
const { ParseServer } = require('parse-server');
const FileSystemAdapter = require('@parse/fs-files-adapter');

const mailDir = path.join(s.state, 'mail');
const mailAdapter = {
  sendMail({ to, subject, text }) {
    fs.mkdirSync(mailDir, { recursive: true });
    const file = path.join(mailDir, `${Date.now()}-${to}.txt`);
    fs.writeFileSync(file, `To: ${to}\nSubject: ${subject}\n\n${text}\n`);
  },
};

async function main() {
  const api = new ParseServer({
    databaseURI: s.databaseURI,
    appId: s.appId,
    clientKey: s.clientKey,
    masterKey: s.masterKey,
    serverURL: s.serverURL,
    publicServerURL: s.serverURL,
    appName: 'Hiking trail guide',
    cloud: path.join(__dirname, 'cloud.js'),
    filesAdapter: new FileSystemAdapter({ filesSubDirectory: s.appId }),
    emailAdapter: mailAdapter,
    // The account screen has its own message for an unknown email (code 205).
    passwordPolicy: { resetPasswordSuccessOnInvalidEmail: false },
    allowClientClassCreation: false,
  });
  await api.start();
  const app = express();
  // The account screen tells an unknown email by Parse's code 205; parse-server answers 101 there.
  app.post('/parse/requestPasswordReset', express.json({ type: () => true }), async (req, res, next) => {
    const email = req.body && req.body.email;
    const known = email && await new Parse.Query(Parse.User).equalTo('email', email).first({ useMasterKey: true });
    if (email && !known) return res.status(400).json({ code: 205, error: 'No user found with that email.' });
    next();
  });
  app.use('/parse', api.app);
  app.listen(s.port, '127.0.0.1');

  const config = express();
  config.get('/get-config', (req, res) => {
    if (!/^Basic /.test(req.get('authorization') || '')) return res.status(401).end();
    res.json({ parseUrl: s.serverURL + '/', parseAppId: s.appId, parseClientKey: s.clientKey });
  });
  const tls = {
    key: fs.readFileSync(path.join(__dirname, 'config-server.key')),
    cert: fs.readFileSync(path.join(__dirname, '../../src/main/res/raw/api_atlasguides_com.crt')),
  };
  https.createServer(tls, config).listen(443, s.configAddress);
}

main().catch((e) => { console.error(e); process.exit(1); });
