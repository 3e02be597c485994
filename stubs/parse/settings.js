// Settings of the local backend, the stand-in for the app's hosted Parse and config servers.
// start.sh passes the ports and the state folder; the keys are this local server's own.
const env = process.env;
const port = Number(env.PARSE_PORT || 1337);
module.exports = {
  appId: 'hsa-local',
  clientKey: 'hsa-local-client',
  masterKey: 'hsa-local-master',
  port,
  // The URL the config route hands to the app (localhost is in the JVM hosts file too).
  serverURL: `http://localhost:${port}/parse`,
  databaseURI: `postgres://postgres@127.0.0.1:${env.PGPORT || 55432}/hsa`,
  // ReadBackendConfigTask's fixed host reaches this address through the hosts file.
  configAddress: env.CONFIG_ADDRESS || '127.0.0.1',
  state: env.HSA_BACKEND_DIR || __dirname,
};
