-- The app's tables, all columns TEXT. The screens join with SELECT * and unqualified columns, so:
-- order_value only in the main entity tables; date, sessiongroupid, starttime only in sessions;
-- tablename only in premium; datefrom and dateto only in events.
-- Every table has appid and eventid: the backend filters and the updates delete by them.
CREATE TABLE IF NOT EXISTS app (id TEXT PRIMARY KEY, appid TEXT, eventid TEXT, name TEXT, apptypeid TEXT);
CREATE TABLE IF NOT EXISTS launchers (id TEXT PRIMARY KEY, appid TEXT, eventid TEXT, moduletypeid TEXT, title TEXT, icon TEXT, order_value TEXT, tag TEXT, displaytype TEXT, parentid TEXT, viewtype TEXT);
CREATE TABLE IF NOT EXISTS ad (id TEXT PRIMARY KEY, appid TEXT, eventid TEXT, image TEXT, website TEXT, time TEXT, order_value TEXT);
CREATE TABLE IF NOT EXISTS appearance (id TEXT PRIMARY KEY, appid TEXT, eventid TEXT, controlname TEXT, value TEXT);
CREATE TABLE IF NOT EXISTS events (id TEXT PRIMARY KEY, appid TEXT, eventid TEXT, parentid TEXT, name TEXT, datefrom TEXT, dateto TEXT, eventlogo TEXT, order_value TEXT);
CREATE TABLE IF NOT EXISTS tags (id TEXT PRIMARY KEY, appid TEXT, eventid TEXT, tag TEXT);
CREATE TABLE IF NOT EXISTS attendees (id TEXT PRIMARY KEY, appid TEXT, eventid TEXT, firstname TEXT, name TEXT, company TEXT, country TEXT, email TEXT, phonenr TEXT, address TEXT, linkedin TEXT, description TEXT, imagethumb TEXT, order_value TEXT);
CREATE TABLE IF NOT EXISTS premium (id TEXT PRIMARY KEY, appid TEXT, eventid TEXT, tablename TEXT, tableId TEXT, sortorder TEXT, ispremium TEXT, extraline TEXT);
CREATE TABLE IF NOT EXISTS metadata (id TEXT PRIMARY KEY, appid TEXT, eventid TEXT, table_value TEXT, identifier TEXT, key TEXT, value TEXT);
-- The conference bag: rows added on the device (synced '0') until the backend has them
CREATE TABLE IF NOT EXISTS personal (id TEXT PRIMARY KEY, appid TEXT, eventid TEXT, email TEXT, table_value TEXT, tableid TEXT, extra TEXT, type TEXT, deleted TEXT, synced TEXT);
-- Favorite sessions are written with only a sessionid, so the id numbers itself
CREATE TABLE IF NOT EXISTS favorites (id INTEGER PRIMARY KEY, appid TEXT, eventid TEXT, sessionid TEXT);
CREATE TABLE IF NOT EXISTS exhibitors (id TEXT PRIMARY KEY, appid TEXT, eventid TEXT, name TEXT, booth TEXT, description TEXT, imageurl TEXT, x1 TEXT, y1 TEXT, order_value TEXT);
CREATE TABLE IF NOT EXISTS groups (id TEXT PRIMARY KEY, appid TEXT, eventid TEXT, parentid TEXT, name TEXT);
CREATE TABLE IF NOT EXISTS exhicats (id TEXT PRIMARY KEY, appid TEXT, eventid TEXT, exhibitorid TEXT, categoryid TEXT);
CREATE TABLE IF NOT EXISTS exhibrands (id TEXT PRIMARY KEY, appid TEXT, eventid TEXT, exhibitorid TEXT, brandid TEXT);
CREATE TABLE IF NOT EXISTS sessions (id TEXT PRIMARY KEY, appid TEXT, eventid TEXT, name TEXT, description TEXT, starttime TEXT, endtime TEXT, date TEXT, location TEXT, sessiongroupid TEXT, imageurl TEXT, url TEXT, twitter TEXT, order_value TEXT);
CREATE TABLE IF NOT EXISTS sessiongroups (id TEXT PRIMARY KEY, appid TEXT, eventid TEXT, name TEXT, order_value TEXT);
CREATE TABLE IF NOT EXISTS speakers (id TEXT PRIMARY KEY, appid TEXT, eventid TEXT, name TEXT);
CREATE TABLE IF NOT EXISTS speaker_session (id TEXT PRIMARY KEY, appid TEXT, eventid TEXT, speakerid TEXT, sessionid TEXT);
CREATE TABLE IF NOT EXISTS catalog (id TEXT PRIMARY KEY, appid TEXT, eventid TEXT, name TEXT, description TEXT, imageurl TEXT, url TEXT, order_value TEXT);
CREATE TABLE IF NOT EXISTS groupitems (id TEXT PRIMARY KEY, appid TEXT, eventid TEXT, groupid TEXT, itemid TEXT);
CREATE TABLE IF NOT EXISTS map (id TEXT PRIMARY KEY, appid TEXT, eventid TEXT, image1 TEXT, image2 TEXT, image3 TEXT, image4 TEXT);
