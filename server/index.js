// The app's Parse backend: parse-server on PostgreSQL, mounted at http://localhost:1337/parse.
const { ParseServer } = require('parse-server');

const port = Number(process.env.PORT || 1337);

ParseServer.startApp({
  appId: 'YOUR_PARSE_APPLICATION_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  masterKey: process.env.PARSE_MASTER_KEY || 'copaMasterKey',
  databaseURI: process.env.DATABASE_URI || 'postgres://copa:copa@localhost:5432/copa',
  serverURL: `http://localhost:${port}/parse`,
  mountPath: '/parse',
  port,
  // The app writes ErrorCopa records, a class that may not exist yet.
  allowClientClassCreation: true,
});
