-- Schema of the recommendation engine's database (Apache Derby), with the configuration rows
-- the engine reads from lps_cfg. Table names carry the lps_ prefix; lps.conf maps the symbolic
-- names the code uses onto them (db.table.name.*).

-- Configuration keys (name, value) and the lock rows of PrefAppLock and SifterLock.
create table lps_cfg (
  name varchar(254) not null,
  value varchar(1024),
  description varchar(254),
  minvalue integer,
  defaultvalue varchar(254),
  time_stamp integer
);

create table lps_user_data (
  user_id integer not null primary key,
  name varchar(128),
  passwd varchar(64),
  age integer,
  sex char(1),
  email varchar(128),
  num_item integer default 0,
  flags integer default 0,
  mentor_type char(1) default 'n',
  sift_pri integer default 0,
  PASSWD_HINT varchar(64),
  time_stamp bigint,
  resource_id varchar(254),
  resource_collection varchar(254)
);

create table lps_item_data (
  item_id integer not null primary key,
  title varchar(254),
  "year" integer,
  author_producer varchar(254),
  extra_info varchar(254),
  num_rtg integer default 0,
  total_rtg integer default 0,
  total_square_rtg integer default 0,
  ratability integer default 0,
  rating integer,
  avgrating integer,
  time_stamp bigint,
  resource_id varchar(254),
  resource_collection varchar(254)
);

create table lps_user_rating (
  user_id integer not null,
  item_id integer not null,
  rating integer,
  time_stamp bigint
);

create table lps_user_mentor (
  user_id integer not null,
  mentor_user_id integer not null,
  value integer,
  time_stamp bigint
);

-- Mentor pool of an engine (its mentor set's mentor_pool.table attribute names the table).
create table lps_mentor_pool (
  user_id integer not null,
  coverage double,
  num_contributed integer,
  num_items integer
);

create table lps_visit_list (
  visit_id integer not null,
  item_id integer not null
);

create table lps_user_transaction (
  trx_id integer,
  user_id integer not null,
  item_id integer not null,
  type_id integer,
  adj_count real,
  value real,
  time_stamp bigint
);

-- Column order matters: some readers select * and read by position.
create table lps_trx_type (
  type_id integer not null,
  type_name varchar(128),
  adj_total real,
  total real,
  decay_weight double,
  mentor_weight integer,
  proc_flags integer,
  mentor_count integer,
  mentor_quality real
);

create table lps_genre_data (
  genre_id integer not null,
  label varchar(128),
  image varchar(254)
);

create table lps_item_genre (
  item_id integer not null,
  genre_id integer not null
);

create table lps_user_selector (
  user_id integer not null,
  genre_id integer not null,
  op integer
);

-- Output of the market basket program (lpsIAA): item pairs bought together.
create table lps_item_affinity (
  item_id_1 integer not null,
  item_id_2 integer not null,
  confidence double,
  shared_count integer,
  prediction double
);

-- Configuration rows. The market basket program (lpsIAA) runs each source named in
-- db.applic.item_affinity.source; a source's settings are <source>.<key> (see MarketBasket).
insert into lps_cfg (name, value) values ('db.applic.item_affinity.source', 'basket');
insert into lps_cfg (name, value) values ('basket.table', 'user_transaction');
insert into lps_cfg (name, value) values ('basket.shopper', 'user_id');
insert into lps_cfg (name, value) values ('basket.item', 'item_id');
insert into lps_cfg (name, value) values ('basket.output.table', 'lps_item_affinity');
insert into lps_cfg (name, value) values ('basket.max_items', '50');
insert into lps_cfg (name, value) values ('db.applic.custom.item.map.Delimiter', '-');

-- Engines (db.applic.engine.source, the first is the default) and the sets they use. Mentor,
-- rating and transaction sets are named in db.applic.mentor.source, db.applic.rating.source and
-- db.applic.transaction.source (defaults user_mentor, user_rating, user_transaction).
insert into lps_cfg (name, value) values ('db.applic.engine.source', 'ratings, engPreference, engActivity, engSampleItmAffinity');
insert into lps_cfg (name, value) values ('ratings.rating_set', 'user_rating');
insert into lps_cfg (name, value) values ('ratings.mentor_set', 'user_mentor');
insert into lps_cfg (name, value) values ('ratings.type', '1');
-- The engines the recommendation API names: engPreference on the ratings (as ratings),
-- engActivity a click stream engine on the transactions, engSampleItmAffinity an item affinity
-- engine on the pairs the market basket source basket writes.
insert into lps_cfg (name, value) values ('engActivity.transaction_family', 'user_transaction');
insert into lps_cfg (name, value) values ('engActivity.type', '2');
insert into lps_cfg (name, value) values ('engSampleItmAffinity.type', '3');
insert into lps_cfg (name, value) values ('engSampleItmAffinity.item_affinity', 'basket');

-- The utility service (UtilityServlet) sifts mentors for the engines in db.applic.sifter.source.
-- Mentor set attributes: sift_pri names the user_data column whose value > 0 marks a user to
-- sift (committing new ratings or transactions of a user sets it); mentor_pool.table holds the pool; with sleep_on_no_sift_pri=true only marked users are
-- sifted, checked every pri_check_interval seconds. Scheduled jobs are rows named
-- lps.schedule.<any> with a value "<min> <hour> <day> <month> <weekday> <event> [args]",
-- e.g. '0 3 * * * runAccumulator -verbose'.
insert into lps_cfg (name, value) values ('db.applic.sifter.source', 'ratings');
insert into lps_cfg (name, value) values ('user_mentor.sift_pri', 'sift_pri');
insert into lps_cfg (name, value) values ('user_mentor.mentor_pool.table', 'lps_mentor_pool');
insert into lps_cfg (name, value) values ('user_mentor.max_mentors', '10');
insert into lps_cfg (name, value) values ('user_mentor.sleep_on_no_sift_pri', 'true');
insert into lps_cfg (name, value) values ('user_mentor.pri_check_interval', '10');
