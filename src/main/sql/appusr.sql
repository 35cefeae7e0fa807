-- User database (R.raw.appusr), read and updated by UserDBHelper. One row per spot that can be checked in;
-- the app only UPDATEs these rows.

CREATE TABLE CheckIn (tid INTEGER PRIMARY KEY, route_id TEXT, spot_id TEXT, ischeck TEXT, checkin_date TEXT,
  img_name TEXT, img_latitude TEXT, img_longitude TEXT, sorting TEXT, active TEXT);

INSERT INTO CheckIn (route_id, spot_id, ischeck, checkin_date, img_name, img_latitude, img_longitude, sorting, active) VALUES ('1', '1', '0', NULL, NULL, NULL, NULL, '1', '1');
INSERT INTO CheckIn (route_id, spot_id, ischeck, checkin_date, img_name, img_latitude, img_longitude, sorting, active) VALUES ('1', '2', '0', NULL, NULL, NULL, NULL, '2', '1');
INSERT INTO CheckIn (route_id, spot_id, ischeck, checkin_date, img_name, img_latitude, img_longitude, sorting, active) VALUES ('1', '3', '0', NULL, NULL, NULL, NULL, '3', '1');
INSERT INTO CheckIn (route_id, spot_id, ischeck, checkin_date, img_name, img_latitude, img_longitude, sorting, active) VALUES ('2', '1', '0', NULL, NULL, NULL, NULL, '1', '1');
INSERT INTO CheckIn (route_id, spot_id, ischeck, checkin_date, img_name, img_latitude, img_longitude, sorting, active) VALUES ('2', '2', '0', NULL, NULL, NULL, NULL, '2', '1');
INSERT INTO CheckIn (route_id, spot_id, ischeck, checkin_date, img_name, img_latitude, img_longitude, sorting, active) VALUES ('2', '3', '0', NULL, NULL, NULL, NULL, '3', '1');
