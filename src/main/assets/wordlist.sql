CREATE TABLE wordlist (id INTEGER PRIMARY KEY, num INTEGER, category TEXT, subcategory TEXT, word TEXT, image TEXT, color TEXT, pack_category INTEGER, time INTEGER DEFAULT 0);
INSERT INTO wordlist VALUES
(1,1,'Animali','Fattoria','MUCCA','icon_pack_fav','E67E22',1,0),
(2,1,'Animali','Fattoria','MAIALE','icon_pack_fav','E67E22',1,0),
(3,1,'Animali','Fattoria','PECORA','icon_pack_fav','E67E22',1,0),
(4,1,'Animali','Fattoria','CAVALLO','icon_pack_fav','E67E22',1,0),
(5,1,'Animali','Fattoria','GALLINA','icon_pack_fav','E67E22',1,0),
(6,1,'Animali','Fattoria','CAPRA','icon_pack_fav','E67E22',1,0),
(7,1,'Animali','Fattoria','ASINO','icon_pack_fav','E67E22',1,0),
(8,1,'Animali','Fattoria','CONIGLIO','icon_pack_fav','E67E22',1,0),
(9,1,'Animali','Fattoria','OCA','icon_pack_fav','E67E22',1,0);
INSERT INTO wordlist VALUES
(10,2,'Animali','Savana','LEONE','icon_pack_fav','E67E22',1,0),
(11,2,'Animali','Savana','ZEBRA','icon_pack_fav','E67E22',1,0),
(12,2,'Animali','Savana','GIRAFFA','icon_pack_fav','E67E22',1,0),
(13,2,'Animali','Savana','IENA','icon_pack_fav','E67E22',1,0),
(14,2,'Animali','Savana','GAZZELLA','icon_pack_fav','E67E22',1,0),
(15,2,'Animali','Savana','ELEFANTE','icon_pack_fav','E67E22',1,0),
(16,2,'Animali','Savana','BUFALO','icon_pack_fav','E67E22',1,0),
(17,2,'Animali','Savana','GHEPARDO','icon_pack_fav','E67E22',1,0),
(18,2,'Animali','Savana','STRUZZO','icon_pack_fav','E67E22',1,0);
INSERT INTO wordlist VALUES
(19,3,'Animali','Mare','DELFINO','icon_pack_fav','E67E22',1,0),
(20,3,'Animali','Mare','BALENA','icon_pack_fav','E67E22',1,0),
(21,3,'Animali','Mare','SQUALO','icon_pack_fav','E67E22',1,0),
(22,3,'Animali','Mare','POLPO','icon_pack_fav','E67E22',1,0),
(23,3,'Animali','Mare','MEDUSA','icon_pack_fav','E67E22',1,0),
(24,3,'Animali','Mare','GRANCHIO','icon_pack_fav','E67E22',1,0),
(25,3,'Animali','Mare','TONNO','icon_pack_fav','E67E22',1,0),
(26,3,'Animali','Mare','FOCA','icon_pack_fav','E67E22',1,0),
(27,3,'Animali','Mare','CORALLO','icon_pack_fav','E67E22',1,0);
INSERT INTO wordlist VALUES
(28,1,'Frutta','Estate','PESCA','icon_pack_hungry','C0392B',1,0),
(29,1,'Frutta','Estate','MELONE','icon_pack_hungry','C0392B',1,0),
(30,1,'Frutta','Estate','ANGURIA','icon_pack_hungry','C0392B',1,0),
(31,1,'Frutta','Estate','CILIEGIA','icon_pack_hungry','C0392B',1,0),
(32,1,'Frutta','Estate','FRAGOLA','icon_pack_hungry','C0392B',1,0),
(33,1,'Frutta','Estate','ALBICOCCA','icon_pack_hungry','C0392B',1,0),
(34,1,'Frutta','Estate','SUSINA','icon_pack_hungry','C0392B',1,0),
(35,1,'Frutta','Estate','FICO','icon_pack_hungry','C0392B',1,0),
(36,1,'Frutta','Estate','MORA','icon_pack_hungry','C0392B',1,0);
INSERT INTO wordlist VALUES
(37,2,'Frutta','Inverno','ARANCIA','icon_pack_hungry','C0392B',1,0),
(38,2,'Frutta','Inverno','MANDARINO','icon_pack_hungry','C0392B',1,0),
(39,2,'Frutta','Inverno','LIMONE','icon_pack_hungry','C0392B',1,0),
(40,2,'Frutta','Inverno','KIWI','icon_pack_hungry','C0392B',1,0),
(41,2,'Frutta','Inverno','MELA','icon_pack_hungry','C0392B',1,0),
(42,2,'Frutta','Inverno','PERA','icon_pack_hungry','C0392B',1,0),
(43,2,'Frutta','Inverno','CACHI','icon_pack_hungry','C0392B',1,0),
(44,2,'Frutta','Inverno','POMPELMO','icon_pack_hungry','C0392B',1,0),
(45,2,'Frutta','Inverno','CEDRO','icon_pack_hungry','C0392B',1,0);
INSERT INTO wordlist VALUES
(46,3,'Frutta','Tropicale','BANANA','icon_pack_hungry','C0392B',1,0),
(47,3,'Frutta','Tropicale','ANANAS','icon_pack_hungry','C0392B',1,0),
(48,3,'Frutta','Tropicale','MANGO','icon_pack_hungry','C0392B',1,0),
(49,3,'Frutta','Tropicale','PAPAYA','icon_pack_hungry','C0392B',1,0),
(50,3,'Frutta','Tropicale','COCCO','icon_pack_hungry','C0392B',1,0),
(51,3,'Frutta','Tropicale','DATTERO','icon_pack_hungry','C0392B',1,0),
(52,3,'Frutta','Tropicale','LIME','icon_pack_hungry','C0392B',1,0),
(53,3,'Frutta','Tropicale','GUAVA','icon_pack_hungry','C0392B',1,0),
(54,3,'Frutta','Tropicale','LITCHI','icon_pack_hungry','C0392B',1,0);
INSERT INTO wordlist VALUES
(55,1,'Sport','Palla','CALCIO','icon_pack_stars','2980B9',1,0),
(56,1,'Sport','Palla','TENNIS','icon_pack_stars','2980B9',1,0),
(57,1,'Sport','Palla','BASKET','icon_pack_stars','2980B9',1,0),
(58,1,'Sport','Palla','RUGBY','icon_pack_stars','2980B9',1,0),
(59,1,'Sport','Palla','GOLF','icon_pack_stars','2980B9',1,0),
(60,1,'Sport','Palla','BASEBALL','icon_pack_stars','2980B9',1,0),
(61,1,'Sport','Palla','HOCKEY','icon_pack_stars','2980B9',1,0),
(62,1,'Sport','Palla','PALLONE','icon_pack_stars','2980B9',1,0),
(63,1,'Sport','Palla','SQUASH','icon_pack_stars','2980B9',1,0);
INSERT INTO wordlist VALUES
(64,2,'Sport','Acqua','NUOTO','icon_pack_stars','2980B9',1,0),
(65,2,'Sport','Acqua','VELA','icon_pack_stars','2980B9',1,0),
(66,2,'Sport','Acqua','CANOA','icon_pack_stars','2980B9',1,0),
(67,2,'Sport','Acqua','SURF','icon_pack_stars','2980B9',1,0),
(68,2,'Sport','Acqua','TUFFI','icon_pack_stars','2980B9',1,0),
(69,2,'Sport','Acqua','PESCA','icon_pack_stars','2980B9',1,0),
(70,2,'Sport','Acqua','REMO','icon_pack_stars','2980B9',1,0),
(71,2,'Sport','Acqua','ROTTA','icon_pack_stars','2980B9',1,0),
(72,2,'Sport','Acqua','APNEA','icon_pack_stars','2980B9',1,0);
INSERT INTO wordlist VALUES
(73,3,'Sport','Neve','SCI','icon_pack_stars','2980B9',1,0),
(74,3,'Sport','Neve','SLITTA','icon_pack_stars','2980B9',1,0),
(75,3,'Sport','Neve','PISTA','icon_pack_stars','2980B9',1,0),
(76,3,'Sport','Neve','BOB','icon_pack_stars','2980B9',1,0),
(77,3,'Sport','Neve','CURLING','icon_pack_stars','2980B9',1,0),
(78,3,'Sport','Neve','PATTINI','icon_pack_stars','2980B9',1,0),
(79,3,'Sport','Neve','DISCESA','icon_pack_stars','2980B9',1,0),
(80,3,'Sport','Neve','NEVE','icon_pack_stars','2980B9',1,0),
(81,3,'Sport','Neve','FONDO','icon_pack_stars','2980B9',1,0);
INSERT INTO wordlist VALUES
(82,1,'Citta','Nord','MILANO','icon_pack_world','8E44AD',2,0),
(83,1,'Citta','Nord','TORINO','icon_pack_world','8E44AD',2,0),
(84,1,'Citta','Nord','GENOVA','icon_pack_world','8E44AD',2,0),
(85,1,'Citta','Nord','VENEZIA','icon_pack_world','8E44AD',2,0),
(86,1,'Citta','Nord','TRENTO','icon_pack_world','8E44AD',2,0),
(87,1,'Citta','Nord','BOLOGNA','icon_pack_world','8E44AD',2,0),
(88,1,'Citta','Nord','PARMA','icon_pack_world','8E44AD',2,0),
(89,1,'Citta','Nord','VERONA','icon_pack_world','8E44AD',2,0),
(90,1,'Citta','Nord','COMO','icon_pack_world','8E44AD',2,0);
INSERT INTO wordlist VALUES
(91,2,'Citta','Centro','ROMA','icon_pack_world','8E44AD',2,0),
(92,2,'Citta','Centro','FIRENZE','icon_pack_world','8E44AD',2,0),
(93,2,'Citta','Centro','PERUGIA','icon_pack_world','8E44AD',2,0),
(94,2,'Citta','Centro','ANCONA','icon_pack_world','8E44AD',2,0),
(95,2,'Citta','Centro','PISA','icon_pack_world','8E44AD',2,0),
(96,2,'Citta','Centro','SIENA','icon_pack_world','8E44AD',2,0),
(97,2,'Citta','Centro','LUCCA','icon_pack_world','8E44AD',2,0),
(98,2,'Citta','Centro','AREZZO','icon_pack_world','8E44AD',2,0),
(99,2,'Citta','Centro','RIETI','icon_pack_world','8E44AD',2,0);
INSERT INTO wordlist VALUES
(100,3,'Citta','Sud','NAPOLI','icon_pack_world','8E44AD',2,0),
(101,3,'Citta','Sud','BARI','icon_pack_world','8E44AD',2,0),
(102,3,'Citta','Sud','PALERMO','icon_pack_world','8E44AD',2,0),
(103,3,'Citta','Sud','CATANIA','icon_pack_world','8E44AD',2,0),
(104,3,'Citta','Sud','LECCE','icon_pack_world','8E44AD',2,0),
(105,3,'Citta','Sud','SALERNO','icon_pack_world','8E44AD',2,0),
(106,3,'Citta','Sud','TARANTO','icon_pack_world','8E44AD',2,0),
(107,3,'Citta','Sud','MESSINA','icon_pack_world','8E44AD',2,0),
(108,3,'Citta','Sud','MATERA','icon_pack_world','8E44AD',2,0);
INSERT INTO wordlist VALUES
(109,1,'Colori','Caldi','ROSSO','icon_pack_plants','16A085',2,0),
(110,1,'Colori','Caldi','GIALLO','icon_pack_plants','16A085',2,0),
(111,1,'Colori','Caldi','ARANCIO','icon_pack_plants','16A085',2,0),
(112,1,'Colori','Caldi','ROSA','icon_pack_plants','16A085',2,0),
(113,1,'Colori','Caldi','OCRA','icon_pack_plants','16A085',2,0),
(114,1,'Colori','Caldi','CORALLO','icon_pack_plants','16A085',2,0),
(115,1,'Colori','Caldi','MAGENTA','icon_pack_plants','16A085',2,0),
(116,1,'Colori','Caldi','CREMISI','icon_pack_plants','16A085',2,0),
(117,1,'Colori','Caldi','BORDEAUX','icon_pack_plants','16A085',2,0);
INSERT INTO wordlist VALUES
(118,2,'Colori','Freddi','BLU','icon_pack_plants','16A085',2,0),
(119,2,'Colori','Freddi','VERDE','icon_pack_plants','16A085',2,0),
(120,2,'Colori','Freddi','VIOLA','icon_pack_plants','16A085',2,0),
(121,2,'Colori','Freddi','AZZURRO','icon_pack_plants','16A085',2,0),
(122,2,'Colori','Freddi','CELESTE','icon_pack_plants','16A085',2,0),
(123,2,'Colori','Freddi','INDACO','icon_pack_plants','16A085',2,0),
(124,2,'Colori','Freddi','TURCHESE','icon_pack_plants','16A085',2,0),
(125,2,'Colori','Freddi','LILLA','icon_pack_plants','16A085',2,0),
(126,2,'Colori','Freddi','SMERALDO','icon_pack_plants','16A085',2,0);
INSERT INTO wordlist VALUES
(127,3,'Colori','Neutri','BIANCO','icon_pack_plants','16A085',2,0),
(128,3,'Colori','Neutri','NERO','icon_pack_plants','16A085',2,0),
(129,3,'Colori','Neutri','GRIGIO','icon_pack_plants','16A085',2,0),
(130,3,'Colori','Neutri','BEIGE','icon_pack_plants','16A085',2,0),
(131,3,'Colori','Neutri','AVORIO','icon_pack_plants','16A085',2,0),
(132,3,'Colori','Neutri','SABBIA','icon_pack_plants','16A085',2,0),
(133,3,'Colori','Neutri','ARGENTO','icon_pack_plants','16A085',2,0),
(134,3,'Colori','Neutri','PERLA','icon_pack_plants','16A085',2,0),
(135,3,'Colori','Neutri','TORTORA','icon_pack_plants','16A085',2,0);
INSERT INTO wordlist VALUES
(136,1,'Mestieri','Bottega','FORNAIO','icon_pack_witty','7F8C8D',2,0),
(137,1,'Mestieri','Bottega','SARTO','icon_pack_witty','7F8C8D',2,0),
(138,1,'Mestieri','Bottega','FABBRO','icon_pack_witty','7F8C8D',2,0),
(139,1,'Mestieri','Bottega','CALZOLAIO','icon_pack_witty','7F8C8D',2,0),
(140,1,'Mestieri','Bottega','ORAFO','icon_pack_witty','7F8C8D',2,0),
(141,1,'Mestieri','Bottega','VASAIO','icon_pack_witty','7F8C8D',2,0),
(142,1,'Mestieri','Bottega','LIUTAIO','icon_pack_witty','7F8C8D',2,0),
(143,1,'Mestieri','Bottega','BARBIERE','icon_pack_witty','7F8C8D',2,0),
(144,1,'Mestieri','Bottega','FIORAIO','icon_pack_witty','7F8C8D',2,0);
INSERT INTO wordlist VALUES
(145,2,'Mestieri','Ufficio','AVVOCATO','icon_pack_witty','7F8C8D',2,0),
(146,2,'Mestieri','Ufficio','NOTAIO','icon_pack_witty','7F8C8D',2,0),
(147,2,'Mestieri','Ufficio','CONTABILE','icon_pack_witty','7F8C8D',2,0),
(148,2,'Mestieri','Ufficio','PORTIERE','icon_pack_witty','7F8C8D',2,0),
(149,2,'Mestieri','Ufficio','MANAGER','icon_pack_witty','7F8C8D',2,0),
(150,2,'Mestieri','Ufficio','ANALISTA','icon_pack_witty','7F8C8D',2,0),
(151,2,'Mestieri','Ufficio','GRAFICO','icon_pack_witty','7F8C8D',2,0),
(152,2,'Mestieri','Ufficio','CASSIERE','icon_pack_witty','7F8C8D',2,0),
(153,2,'Mestieri','Ufficio','IMPIEGATO','icon_pack_witty','7F8C8D',2,0);
INSERT INTO wordlist VALUES
(154,3,'Mestieri','Cantiere','MURATORE','icon_pack_witty','7F8C8D',2,0),
(155,3,'Mestieri','Cantiere','IDRAULICO','icon_pack_witty','7F8C8D',2,0),
(156,3,'Mestieri','Cantiere','PITTORE','icon_pack_witty','7F8C8D',2,0),
(157,3,'Mestieri','Cantiere','GRUISTA','icon_pack_witty','7F8C8D',2,0),
(158,3,'Mestieri','Cantiere','GEOMETRA','icon_pack_witty','7F8C8D',2,0),
(159,3,'Mestieri','Cantiere','INGEGNERE','icon_pack_witty','7F8C8D',2,0),
(160,3,'Mestieri','Cantiere','FALEGNAME','icon_pack_witty','7F8C8D',2,0),
(161,3,'Mestieri','Cantiere','SCAVATORE','icon_pack_witty','7F8C8D',2,0),
(162,3,'Mestieri','Cantiere','OPERAIO','icon_pack_witty','7F8C8D',2,0);
