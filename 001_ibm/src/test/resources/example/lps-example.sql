-- The example's recommendation data, loaded into lpsdb after the schema: the visitors and news
-- items of the example's content collections (Users, News), their ratings and their purchases.
-- Visitor u1 is marked for the sifter (sift_pri 1).
insert into lps_user_data (user_id, resource_id, num_item, sift_pri) values (1, 'u1', 3, 1), (2, 'u2', 5, 0), (3, 'u3', 5, 0);
insert into lps_item_data (item_id, resource_id, resource_collection, title) values
  (1, 'n1', 'News', 'Cup final tonight'), (2, 'n2', 'News', 'New album out'), (3, 'n3', 'News', 'Marathon record'),
  (4, 'n4', 'News', 'Festival line-up'), (5, 'n5', 'News', 'Snow in the hills');
insert into lps_user_rating (user_id, item_id, rating) values
  (1, 1, 2), (1, 2, 12), (1, 4, 10),
  (2, 1, 12), (2, 2, 3), (2, 3, 11), (2, 4, 2), (2, 5, 8),
  (3, 1, 3), (3, 2, 12), (3, 3, 2), (3, 4, 11), (3, 5, 6);
insert into lps_user_transaction (user_id, item_id, type_id) values (1, 1, 1), (1, 2, 1), (2, 1, 1), (2, 2, 1), (3, 2, 1), (3, 3, 1);
