CREATE TABLE Bus_Stops (_id INTEGER PRIMARY KEY, Bus_Stop_Code TEXT, Bus_Stop_Name TEXT, latitude REAL, longitude REAL);
CREATE VIEW Bus_Stop_POI AS SELECT Bus_Stop_Code, Bus_Stop_Name, latitude, longitude FROM Bus_Stops;
CREATE TABLE Bus_Services (_id INTEGER PRIMARY KEY, bus_code TEXT);
CREATE TABLE Bus_Directions (_id INTEGER PRIMARY KEY, bus_number TEXT, loop INTEGER, start_stop_name TEXT, end_stop_name TEXT);
CREATE TABLE Bus_Stop_Bus_Svc_Relationship (_id INTEGER PRIMARY KEY, bus_stop_code TEXT, bus_number TEXT);
CREATE TABLE fares (_id INTEGER PRIMARY KEY, bus_number TEXT, direction INTEGER, bus_stop_id INTEGER, fare_levels INTEGER);
CREATE TABLE bus_stop_bookmarks (_id INTEGER PRIMARY KEY, bus_stop_code TEXT);
CREATE TABLE bus_svc_bookmarks (_id INTEGER PRIMARY KEY, bus_number TEXT);
CREATE TABLE Singapore_Regions (_id INTEGER PRIMARY KEY, region_name TEXT);
CREATE TABLE Singapore_Areas (_id INTEGER PRIMARY KEY, area_name TEXT, region_id INTEGER);
CREATE TABLE Singapore_Clinics (_id INTEGER PRIMARY KEY, clinic_name TEXT, addr_st TEXT, addr_unit TEXT, addr_postal TEXT, contact TEXT, doctors TEXT, wkday_workinghr TEXT, wkend_workinghr TEXT, special_desc_1 TEXT, special_desc_2 TEXT, latitude TEXT, longitude TEXT, area_id INTEGER);
CREATE TABLE Singapore_Clinics_Bookmarks (_id INTEGER PRIMARY KEY, clinic_id INTEGER);
CREATE TABLE atm_bookmarks (_id INTEGER PRIMARY KEY, atm_name TEXT, atm_loc TEXT, atm_latitude TEXT, atm_longitude TEXT);
CREATE TABLE shopping_centre_bookmarks (_id INTEGER PRIMARY KEY, shopping_centre_name TEXT, shopping_centre_loc TEXT, shopping_centre_latitude TEXT, shopping_centre_longitude TEXT);

INSERT INTO Bus_Stops VALUES (1, '52009', 'Toa Payoh Int', 1.33245, 103.84739);
INSERT INTO Bus_Stops VALUES (2, '52071', 'HDB Hub', 1.33210, 103.84890);
INSERT INTO Bus_Stops VALUES (3, '52081', 'Toa Payoh Sports Cplx', 1.33020, 103.85120);
INSERT INTO Bus_Stops VALUES (4, '52041', 'Toa Payoh Polyclinic', 1.33660, 103.85590);
INSERT INTO Bus_Stops VALUES (5, '52189', 'SAFRA Toa Payoh', 1.33900, 103.85620);
INSERT INTO Bus_Stops VALUES (6, '52179', 'Braddell Stn', 1.34040, 103.84700);
INSERT INTO Bus_Stops VALUES (7, '50111', 'Thomson Medical Ctr', 1.32570, 103.84020);
INSERT INTO Bus_Stops VALUES (8, '50031', 'Novena Stn', 1.32040, 103.84380);
INSERT INTO Bus_Stops VALUES (9, '53009', 'Bishan Int', 1.35060, 103.84860);

INSERT INTO Bus_Services VALUES (1, '145');
INSERT INTO Bus_Services VALUES (2, '232');
INSERT INTO Bus_Services VALUES (3, '57');

INSERT INTO Bus_Directions VALUES (1, '145', 1, 'Toa Payoh Int', 'Novena Stn');
INSERT INTO Bus_Directions VALUES (2, '232', 0, 'Toa Payoh Int', 'Braddell Stn');
INSERT INTO Bus_Directions VALUES (3, '57', 1, 'Toa Payoh Int', 'Bishan Int');

INSERT INTO fares (bus_number, direction, bus_stop_id, fare_levels) VALUES ('145', 1, 1, 1);
INSERT INTO fares (bus_number, direction, bus_stop_id, fare_levels) VALUES ('145', 1, 2, 2);
INSERT INTO fares (bus_number, direction, bus_stop_id, fare_levels) VALUES ('145', 1, 3, 3);
INSERT INTO fares (bus_number, direction, bus_stop_id, fare_levels) VALUES ('145', 1, 7, 4);
INSERT INTO fares (bus_number, direction, bus_stop_id, fare_levels) VALUES ('145', 1, 8, 5);
INSERT INTO fares (bus_number, direction, bus_stop_id, fare_levels) VALUES ('145', 2, 8, 1);
INSERT INTO fares (bus_number, direction, bus_stop_id, fare_levels) VALUES ('145', 2, 7, 2);
INSERT INTO fares (bus_number, direction, bus_stop_id, fare_levels) VALUES ('145', 2, 3, 3);
INSERT INTO fares (bus_number, direction, bus_stop_id, fare_levels) VALUES ('145', 2, 2, 4);
INSERT INTO fares (bus_number, direction, bus_stop_id, fare_levels) VALUES ('145', 2, 1, 5);
INSERT INTO fares (bus_number, direction, bus_stop_id, fare_levels) VALUES ('232', 0, 1, 1);
INSERT INTO fares (bus_number, direction, bus_stop_id, fare_levels) VALUES ('232', 0, 2, 2);
INSERT INTO fares (bus_number, direction, bus_stop_id, fare_levels) VALUES ('232', 0, 4, 3);
INSERT INTO fares (bus_number, direction, bus_stop_id, fare_levels) VALUES ('232', 0, 5, 4);
INSERT INTO fares (bus_number, direction, bus_stop_id, fare_levels) VALUES ('232', 0, 6, 5);
INSERT INTO fares (bus_number, direction, bus_stop_id, fare_levels) VALUES ('57', 1, 1, 1);
INSERT INTO fares (bus_number, direction, bus_stop_id, fare_levels) VALUES ('57', 1, 6, 2);
INSERT INTO fares (bus_number, direction, bus_stop_id, fare_levels) VALUES ('57', 1, 9, 3);
INSERT INTO fares (bus_number, direction, bus_stop_id, fare_levels) VALUES ('57', 2, 9, 1);
INSERT INTO fares (bus_number, direction, bus_stop_id, fare_levels) VALUES ('57', 2, 6, 2);
INSERT INTO fares (bus_number, direction, bus_stop_id, fare_levels) VALUES ('57', 2, 1, 3);

INSERT INTO Bus_Stop_Bus_Svc_Relationship (bus_stop_code, bus_number) SELECT DISTINCT s.Bus_Stop_Code, f.bus_number FROM fares f JOIN Bus_Stops s ON s._id = f.bus_stop_id ORDER BY s.Bus_Stop_Code, f.bus_number;

INSERT INTO Singapore_Regions VALUES (1, 'Central');
INSERT INTO Singapore_Regions VALUES (2, 'North-East');

INSERT INTO Singapore_Areas VALUES (1, 'Toa Payoh', 1);
INSERT INTO Singapore_Areas VALUES (2, 'Novena', 1);
INSERT INTO Singapore_Areas VALUES (3, 'Bishan', 1);
INSERT INTO Singapore_Areas VALUES (4, 'Ang Mo Kio', 2);
INSERT INTO Singapore_Areas VALUES (5, 'Serangoon', 2);

INSERT INTO Singapore_Clinics VALUES (1, 'Toa Payoh Polyclinic', '2003 Toa Payoh Lorong 8', '#01-01', 'Singapore 319260', '6355 3000', 'Dr Tan Wei Ming, Dr Lim Hui Ling', 'Mon-Fri 8.00am - 4.30pm', 'Sat 8.00am - 12.30pm', 'Dental services', 'Chronic disease clinic', 1.33640, 103.85610, 1);
INSERT INTO Singapore_Clinics VALUES (2, 'Toa Payoh Family Clinic', 'Blk 190 Lorong 6 Toa Payoh', '#01-560', 'Singapore 310190', '6254 1122', 'Dr Ong Kah Seng', 'Mon-Fri 9.00am - 9.00pm', 'Sat-Sun 9.00am - 1.00pm', 'empty', 'empty', 1.33330, 103.84590, 1);
INSERT INTO Singapore_Clinics VALUES (3, 'HDB Hub Medical Centre', '480 Lorong 6 Toa Payoh', '#02-11', 'Singapore 310480', '6259 2020', 'Dr Koh Mei Xin', 'Mon-Fri 8.30am - 6.00pm', 'Sat 8.30am - 1.00pm', 'Health screening', 'empty', 1.33240, 103.84870, 1);
INSERT INTO Singapore_Clinics VALUES (4, 'Novena Medical Clinic', '10 Sinaran Drive', '#08-20 Novena Medical Center', 'Singapore 307506', '6397 2233', 'Dr Chua Li Ping', 'Mon-Fri 8.30am - 5.30pm', 'Sat 8.30am - 12.30pm', 'Vaccinations', 'empty', 1.32070, 103.84390, 2);
INSERT INTO Singapore_Clinics VALUES (5, 'Thomson Road Clinic', '101 Thomson Road', '#B1-05 United Square', 'Singapore 307591', '6253 4411', 'Dr Kumar Rajan', 'Mon-Fri 9.00am - 6.00pm', 'Closed', 'empty', 'empty', 1.31750, 103.84370, 2);
INSERT INTO Singapore_Clinics VALUES (6, 'Bishan Family Medicine', 'Blk 512 Bishan Street 13', '#01-522', 'Singapore 570512', '6259 8899', 'Dr Goh Siew Lan', 'Mon-Fri 8.00am - 10.00pm', 'Sat-Sun 8.00am - 12.00pm', 'Home visits', 'empty', 1.34960, 103.84910, 3);
INSERT INTO Singapore_Clinics VALUES (7, 'Junction 8 Clinic', '9 Bishan Place', '#03-02 Junction 8', 'Singapore 579837', '6356 7711', 'Dr Teo Boon Hock', 'Mon-Fri 9.00am - 9.00pm', 'Sat-Sun 9.00am - 5.00pm', 'empty', 'empty', 1.35060, 103.84870, 3);
INSERT INTO Singapore_Clinics VALUES (8, 'Ang Mo Kio Polyclinic', '723 Ang Mo Kio Avenue 8', '#01-4136', 'Singapore 560723', '6355 3000', 'Dr Ng Siew Hua, Dr Lee Jun Jie', 'Mon-Fri 8.00am - 4.30pm', 'Sat 8.00am - 12.30pm', 'Dental services', 'Women and child health', 1.37460, 103.84580, 4);
INSERT INTO Singapore_Clinics VALUES (9, 'AMK Central Clinic', 'Blk 712 Ang Mo Kio Avenue 6', '#01-4056', 'Singapore 560712', '6454 3388', 'Dr Low Chee Keong', 'Mon-Fri 8.30am - 9.30pm', 'Sun 9.00am - 1.00pm', 'empty', 'empty', 1.37000, 103.84870, 4);
INSERT INTO Singapore_Clinics VALUES (10, 'Serangoon Central Clinic', '23 Serangoon Central', '#B1-12 NEX', 'Singapore 556083', '6634 5522', 'Dr Wong Pei Shan', 'Mon-Fri 9.00am - 9.00pm', 'Sat-Sun 9.00am - 6.00pm', 'Travel medicine', 'empty', 1.35090, 103.87240, 5);
INSERT INTO Singapore_Clinics VALUES (11, 'Serangoon Gardens Medical', '66 Serangoon Garden Way', '#01-01', 'Singapore 555962', '6286 9090', 'Dr Yeo Kim Chuan', 'Mon-Fri 8.30am - 12.30pm', 'Sat 8.30am - 12.30pm', 'empty', 'empty', 1.36400, 103.86580, 5);
