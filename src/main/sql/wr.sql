-- Content database (R.raw.wr), read by DBHelper and dialog/BusRouteDialog.
-- Every content row appears once per language ('en', 'zh-Hant'); BusRoute has no language column.

CREATE TABLE Route (tid INTEGER PRIMARY KEY, route_id TEXT, language TEXT, name TEXT, header TEXT, title TEXT,
  introduction TEXT, explain TEXT, travel_time TEXT, stay_time TEXT, video TEXT, website TEXT,
  mapx TEXT, mapy TEXT, sorting TEXT, active TEXT);
CREATE TABLE Spot (tid INTEGER PRIMARY KEY, spot_id TEXT, route_id TEXT, language TEXT, listname TEXT, imagename TEXT,
  name TEXT, introduction TEXT, remark TEXT, website TEXT, mapx TEXT, mapy TEXT, latitude TEXT, longitude TEXT,
  hasDetail TEXT, wifigo TEXT, distance TEXT, time TEXT, audio TEXT, sorting TEXT, active TEXT);
CREATE TABLE Building (tid INTEGER PRIMARY KEY, bid TEXT, spot_id TEXT, route_id TEXT, language TEXT, imagename TEXT,
  name TEXT, mapx TEXT, mapy TEXT, latitude TEXT, longitude TEXT, sorting TEXT, active TEXT);
CREATE TABLE ItemCategory (tid INTEGER PRIMARY KEY, categ_id TEXT, language TEXT, name TEXT, icon_name TEXT,
  map_icon_name TEXT, sorting TEXT, active TEXT);
CREATE TABLE Item (tid INTEGER PRIMARY KEY, item_id TEXT, categ_id TEXT, route_id TEXT, language TEXT, name TEXT,
  content TEXT, mapx TEXT, mapy TEXT, latitude TEXT, longitude TEXT, img_url TEXT, feature TEXT, info_recommend TEXT,
  article_url TEXT, author_icon TEXT, sorting TEXT, active TEXT);
CREATE TABLE Activity (tid INTEGER PRIMARY KEY, route_id TEXT, spot_id TEXT, language TEXT, name TEXT,
  introduction TEXT, date TEXT, time TEXT, sorting TEXT, active TEXT);
CREATE TABLE Disclaimer (tid INTEGER PRIMARY KEY, language TEXT, name TEXT, content TEXT, sorting TEXT, active TEXT);
CREATE TABLE PrivacyStatement (language TEXT, content TEXT);
CREATE TABLE Post (post_id TEXT, route_id TEXT);
CREATE TABLE SpotMapPost (post_id TEXT, route_id TEXT, spot_id TEXT, active TEXT);
CREATE TABLE Gateway (gateway_id TEXT, language TEXT, name TEXT, active TEXT);
-- spot_tid holds a Spot.spot_id (BusRouteDialog joins on it).
CREATE TABLE BusRoute (tid INTEGER PRIMARY KEY, route_id TEXT, spot_tid TEXT, gateway_id TEXT, bus_route TEXT,
  active TEXT);

-- Route.mapx/mapy: label position on the 1000x800 overview drawable `map`.
INSERT INTO Route (route_id, language, name, header, title, introduction, explain, travel_time, stay_time, video, website, mapx, mapy, sorting, active) VALUES ('1', 'en', 'Old Town Walk', 'Route 1', 'Temples and Squares', 'A short walk through the tiled squares and lanes of the old town.', 'Follow the numbered spots in order; the walk takes about an hour.', '60 min', '30 min', '', 'https://walk.example/route1', '300', '250', '1', '1');
INSERT INTO Route (route_id, language, name, header, title, introduction, explain, travel_time, stay_time, video, website, mapx, mapy, sorting, active) VALUES ('1', 'zh-Hant', '舊城漫步', '路線一', '廟宇與前地', '漫步舊城的石板前地與小巷。', '請按編號順序遊覽，全程約一小時。', '60 分鐘', '30 分鐘', '', 'https://walk.example/route1', '300', '250', '1', '1');
INSERT INTO Route (route_id, language, name, header, title, introduction, explain, travel_time, stay_time, video, website, mapx, mapy, sorting, active) VALUES ('2', 'en', 'Harbour Walk', 'Route 2', 'Piers and Gardens', 'A walk along the harbour from the ferry pier up to the gardens.', 'Follow the numbered spots in order; the walk takes about an hour.', '50 min', '30 min', '', 'https://walk.example/route2', '500', '450', '2', '1');
INSERT INTO Route (route_id, language, name, header, title, introduction, explain, travel_time, stay_time, video, website, mapx, mapy, sorting, active) VALUES ('2', 'zh-Hant', '海港漫步', '路線二', '碼頭與花園', '沿海港由渡輪碼頭步行至花園。', '請按編號順序遊覽，全程約一小時。', '50 分鐘', '30 分鐘', '', 'https://walk.example/route2', '500', '450', '2', '1');

-- Spot.mapx/mapy: pixels on the 2000x1825 paper map r<route_id>_route. imagename 'Spot-1-1@2x.png' -> drawable spot_1_1_2x.
INSERT INTO Spot (spot_id, route_id, language, listname, imagename, name, introduction, remark, website, mapx, mapy, latitude, longitude, hasDetail, wifigo, distance, time, audio, sorting, active) VALUES ('1', '1', 'en', 'Lotus Square', 'Spot-1-1@2x.png', 'Lotus Square', '<p>A square paved with wave-patterned tiles.</p>', '<p>Open all day.</p>', '', '600', '700', '22.19380', '113.53860', '1', '0', '0', '0 min', 'https://walk.example/audio/1-1.mp3', '1', '1');
INSERT INTO Spot (spot_id, route_id, language, listname, imagename, name, introduction, remark, website, mapx, mapy, latitude, longitude, hasDetail, wifigo, distance, time, audio, sorting, active) VALUES ('1', '1', 'zh-Hant', '蓮花前地', 'Spot-1-1@2x.png', '蓮花前地', '<p>以波浪紋石板鋪砌的前地。</p>', '<p>全日開放。</p>', '', '600', '700', '22.19380', '113.53860', '1', '0', '0', '0 分鐘', 'https://walk.example/audio/1-1.mp3', '1', '1');
INSERT INTO Spot (spot_id, route_id, language, listname, imagename, name, introduction, remark, website, mapx, mapy, latitude, longitude, hasDetail, wifigo, distance, time, audio, sorting, active) VALUES ('2', '1', 'en', 'Bell Tower Lane', 'Spot-1-2@2x.png', 'Bell Tower Lane', '<p>A narrow lane below an old bell tower.</p>', '<p>Free Wi-Fi at the lane entrance.</p>', '', '1000', '900', '22.19460', '113.53920', '1', '1', '350', '5 min', '', '2', '1');
INSERT INTO Spot (spot_id, route_id, language, listname, imagename, name, introduction, remark, website, mapx, mapy, latitude, longitude, hasDetail, wifigo, distance, time, audio, sorting, active) VALUES ('2', '1', 'zh-Hant', '鐘樓巷', 'Spot-1-2@2x.png', '鐘樓巷', '<p>古老鐘樓下的一條窄巷。</p>', '<p>巷口提供免費無線上網。</p>', '', '1000', '900', '22.19460', '113.53920', '1', '1', '350', '5 分鐘', '', '2', '1');
INSERT INTO Spot (spot_id, route_id, language, listname, imagename, name, introduction, remark, website, mapx, mapy, latitude, longitude, hasDetail, wifigo, distance, time, audio, sorting, active) VALUES ('3', '1', 'en', 'Old Market', 'Spot-1-3@2x.png', 'Old Market', '<p>A covered market hall from the early 1900s.</p>', '<p>Stalls open 7:00-19:00.</p>', '', '1400', '1100', '22.19550', '113.53790', '1', '0', '420', '6 min', '', '3', '1');
INSERT INTO Spot (spot_id, route_id, language, listname, imagename, name, introduction, remark, website, mapx, mapy, latitude, longitude, hasDetail, wifigo, distance, time, audio, sorting, active) VALUES ('3', '1', 'zh-Hant', '舊街市', 'Spot-1-3@2x.png', '舊街市', '<p>建於二十世紀初的有蓋街市。</p>', '<p>攤檔營業時間 7:00-19:00。</p>', '', '1400', '1100', '22.19550', '113.53790', '1', '0', '420', '6 分鐘', '', '3', '1');
INSERT INTO Spot (spot_id, route_id, language, listname, imagename, name, introduction, remark, website, mapx, mapy, latitude, longitude, hasDetail, wifigo, distance, time, audio, sorting, active) VALUES ('1', '2', 'en', 'Ferry Pier', 'Spot-2-1@2x.png', 'Ferry Pier', '<p>The old ferry pier where the walk begins.</p>', '<p>Watch for ferries at the edge.</p>', '', '500', '1200', '22.20010', '113.55070', '1', '0', '0', '0 min', '', '1', '1');
INSERT INTO Spot (spot_id, route_id, language, listname, imagename, name, introduction, remark, website, mapx, mapy, latitude, longitude, hasDetail, wifigo, distance, time, audio, sorting, active) VALUES ('1', '2', 'zh-Hant', '渡輪碼頭', 'Spot-2-1@2x.png', '渡輪碼頭', '<p>步行路線起點的舊渡輪碼頭。</p>', '<p>碼頭邊緣請留意渡輪。</p>', '', '500', '1200', '22.20010', '113.55070', '1', '0', '0', '0 分鐘', '', '1', '1');
INSERT INTO Spot (spot_id, route_id, language, listname, imagename, name, introduction, remark, website, mapx, mapy, latitude, longitude, hasDetail, wifigo, distance, time, audio, sorting, active) VALUES ('2', '2', 'en', 'Lighthouse Hill', 'Spot-2-2@2x.png', 'Lighthouse Hill', '<p>A hill path up to a small white lighthouse.</p>', '<p>Steep steps.</p>', '', '950', '800', '22.20100', '113.55200', '1', '0', '500', '8 min', '', '2', '1');
INSERT INTO Spot (spot_id, route_id, language, listname, imagename, name, introduction, remark, website, mapx, mapy, latitude, longitude, hasDetail, wifigo, distance, time, audio, sorting, active) VALUES ('2', '2', 'zh-Hant', '燈塔山', 'Spot-2-2@2x.png', '燈塔山', '<p>登上白色小燈塔的山徑。</p>', '<p>梯級陡峭。</p>', '', '950', '800', '22.20100', '113.55200', '1', '0', '500', '8 分鐘', '', '2', '1');
INSERT INTO Spot (spot_id, route_id, language, listname, imagename, name, introduction, remark, website, mapx, mapy, latitude, longitude, hasDetail, wifigo, distance, time, audio, sorting, active) VALUES ('3', '2', 'en', 'Garden Terrace', 'Spot-2-3@2x.png', 'Garden Terrace', '<p>A shaded terrace garden with harbour views.</p>', '<p>Benches by the railing.</p>', '', '1450', '500', '22.20180', '113.55110', '1', '0', '300', '5 min', '', '3', '1');
INSERT INTO Spot (spot_id, route_id, language, listname, imagename, name, introduction, remark, website, mapx, mapy, latitude, longitude, hasDetail, wifigo, distance, time, audio, sorting, active) VALUES ('3', '2', 'zh-Hant', '花園平台', 'Spot-2-3@2x.png', '花園平台', '<p>可眺望海港的林蔭平台花園。</p>', '<p>欄杆旁設有長椅。</p>', '', '1450', '500', '22.20180', '113.55110', '1', '0', '300', '5 分鐘', '', '3', '1');

-- imagename 'Building_1.png' -> drawables building_1 (map icon) and building_1_full.
INSERT INTO Building (bid, spot_id, route_id, language, imagename, name, mapx, mapy, latitude, longitude, sorting, active) VALUES ('B1', '2', '1', 'en', 'Building_1.png', 'Bell Tower', '1100', '800', '22.19470', '113.53930', '1', '1');
INSERT INTO Building (bid, spot_id, route_id, language, imagename, name, mapx, mapy, latitude, longitude, sorting, active) VALUES ('B1', '2', '1', 'zh-Hant', 'Building_1.png', '鐘樓', '1100', '800', '22.19470', '113.53930', '1', '1');

INSERT INTO ItemCategory (categ_id, language, name, icon_name, map_icon_name, sorting, active) VALUES ('1', 'en', 'Sights', 'icon_category1.png', 'icon_category1.png', '1', '1');
INSERT INTO ItemCategory (categ_id, language, name, icon_name, map_icon_name, sorting, active) VALUES ('1', 'zh-Hant', '景點', 'icon_category1.png', 'icon_category1.png', '1', '1');
INSERT INTO ItemCategory (categ_id, language, name, icon_name, map_icon_name, sorting, active) VALUES ('2', 'en', 'Shops', 'icon_category2.png', 'icon_category2.png', '2', '1');
INSERT INTO ItemCategory (categ_id, language, name, icon_name, map_icon_name, sorting, active) VALUES ('2', 'zh-Hant', '商店', 'icon_category2.png', 'icon_category2.png', '2', '1');
INSERT INTO ItemCategory (categ_id, language, name, icon_name, map_icon_name, sorting, active) VALUES ('8', 'en', 'Wi-Fi', 'icon_category8.png', 'icon_category8.png', '8', '1');
INSERT INTO ItemCategory (categ_id, language, name, icon_name, map_icon_name, sorting, active) VALUES ('8', 'zh-Hant', '無線上網', 'icon_category8.png', 'icon_category8.png', '8', '1');
INSERT INTO ItemCategory (categ_id, language, name, icon_name, map_icon_name, sorting, active) VALUES ('9', 'en', 'Food', 'icon_category9.png', 'icon_category9.png', '9', '1');
INSERT INTO ItemCategory (categ_id, language, name, icon_name, map_icon_name, sorting, active) VALUES ('9', 'zh-Hant', '美食', 'icon_category9.png', 'icon_category9.png', '9', '1');

-- Category 9 is gastronomy: img_url 'food_1.jpg' -> drawables food_1 and food_1_list; author_icon -> author_1.
INSERT INTO Item (item_id, categ_id, route_id, language, name, content, mapx, mapy, latitude, longitude, img_url, feature, info_recommend, article_url, author_icon, sorting, active) VALUES ('I1', '1', '1', 'en', 'Town Notice Board', 'Maps and opening hours of the old town.', '700', '600', '22.19390', '113.53880', NULL, NULL, NULL, NULL, NULL, '1', '1');
INSERT INTO Item (item_id, categ_id, route_id, language, name, content, mapx, mapy, latitude, longitude, img_url, feature, info_recommend, article_url, author_icon, sorting, active) VALUES ('I1', '1', '1', 'zh-Hant', '舊城告示板', '舊城地圖及開放時間。', '700', '600', '22.19390', '113.53880', NULL, NULL, NULL, NULL, NULL, '1', '1');
INSERT INTO Item (item_id, categ_id, route_id, language, name, content, mapx, mapy, latitude, longitude, img_url, feature, info_recommend, article_url, author_icon, sorting, active) VALUES ('I2', '2', '1', 'en', 'Souvenir Shop', 'Postcards and almond cookies.', '900', '1000', '22.19440', '113.53900', NULL, NULL, NULL, NULL, NULL, '2', '1');
INSERT INTO Item (item_id, categ_id, route_id, language, name, content, mapx, mapy, latitude, longitude, img_url, feature, info_recommend, article_url, author_icon, sorting, active) VALUES ('I2', '2', '1', 'zh-Hant', '紀念品店', '明信片及杏仁餅。', '900', '1000', '22.19440', '113.53900', NULL, NULL, NULL, NULL, NULL, '2', '1');
INSERT INTO Item (item_id, categ_id, route_id, language, name, content, mapx, mapy, latitude, longitude, img_url, feature, info_recommend, article_url, author_icon, sorting, active) VALUES ('I3', '8', '1', 'en', 'Wi-Fi Point', 'Free public Wi-Fi.', '1050', '950', '22.19465', '113.53925', NULL, NULL, NULL, NULL, NULL, '3', '1');
INSERT INTO Item (item_id, categ_id, route_id, language, name, content, mapx, mapy, latitude, longitude, img_url, feature, info_recommend, article_url, author_icon, sorting, active) VALUES ('I3', '8', '1', 'zh-Hant', '無線上網點', '免費公共無線上網。', '1050', '950', '22.19465', '113.53925', NULL, NULL, NULL, NULL, NULL, '3', '1');
INSERT INTO Item (item_id, categ_id, route_id, language, name, content, mapx, mapy, latitude, longitude, img_url, feature, info_recommend, article_url, author_icon, sorting, active) VALUES ('I4', '9', '1', 'en', 'Noodle House', '<p>Bamboo-pressed noodles in a clear shrimp broth.</p>', '1300', '1200', '22.19530', '113.53800', 'food_1.jpg', 'Family noodles since 1950', '1', 'https://walk.example/article/1', 'author_1.png', '4', '1');
INSERT INTO Item (item_id, categ_id, route_id, language, name, content, mapx, mapy, latitude, longitude, img_url, feature, info_recommend, article_url, author_icon, sorting, active) VALUES ('I4', '9', '1', 'zh-Hant', '麵家', '<p>清蝦湯竹昇麵。</p>', '1300', '1200', '22.19530', '113.53800', 'food_1.jpg', '自1950年的家傳麵食', '1', 'https://walk.example/article/1', 'author_1.png', '4', '1');

INSERT INTO Activity (route_id, spot_id, language, name, introduction, date, time, sorting, active) VALUES ('1', '1', 'en', 'Lantern Evening', 'Paper lanterns light up the square.', '2024-09-17', '19:00-21:00', '1', '1');
INSERT INTO Activity (route_id, spot_id, language, name, introduction, date, time, sorting, active) VALUES ('1', '1', 'zh-Hant', '燈籠之夜', '紙燈籠照亮前地。', '2024-09-17', '19:00-21:00', '1', '1');

INSERT INTO Disclaimer (language, name, content, sorting, active) VALUES ('en', 'Disclaimer', 'The route information is for reference only.', '1', '1');
INSERT INTO Disclaimer (language, name, content, sorting, active) VALUES ('zh-Hant', '免責聲明', '路線資料僅供參考。', '1', '1');

INSERT INTO PrivacyStatement (language, content) VALUES ('en', 'The app keeps your check-in photos on this device only.');
INSERT INTO PrivacyStatement (language, content) VALUES ('zh-Hant', '本程式只會在此裝置上保存你的打卡相片。');

INSERT INTO Post (post_id, route_id) VALUES ('P1', '1');
INSERT INTO SpotMapPost (post_id, route_id, spot_id, active) VALUES ('P1', '1', '1', '1');
INSERT INTO SpotMapPost (post_id, route_id, spot_id, active) VALUES ('P1', '1', '2', '1');

INSERT INTO Gateway (gateway_id, language, name, active) VALUES ('1', 'en', 'North Gate', '1');
INSERT INTO Gateway (gateway_id, language, name, active) VALUES ('1', 'zh-Hant', '北門', '1');
-- An empty bus_route is shown as "Walk".
INSERT INTO BusRoute (route_id, spot_tid, gateway_id, bus_route, active) VALUES ('1', '1', '1', '3, 10', '1');
INSERT INTO BusRoute (route_id, spot_tid, gateway_id, bus_route, active) VALUES ('1', '2', '1', '', '1');
