-- Part of the stand-in for the bank's IBM i (not the real host): the payment tables that the
-- stand-ins for the RPG programs MNS205RM, MNS270RM, MNS246RM, MNS290RM, MNS200RM and MNS301RM
-- work on, with sample data for Kari (fnr 12057512345) and Ola (fnr 1028054321).
-- Reads KONTO (20-accounts.sql) and MEDLEM (10-customers.sql). Re-runnable.

-- Payees per customer (MNS205RM; MNS270RM adds new ones when a payment is registered)
DROP TABLE IF EXISTS BETMOTTAKER;
CREATE TABLE BETMOTTAKER (
	ID INT AUTO_INCREMENT PRIMARY KEY,
	FNR DECIMAL(11,0) NOT NULL,
	NAVN VARCHAR(30) NOT NULL,
	KONTONR DECIMAL(11,0) NOT NULL,          -- payee's bank account no.
	ADRESSE1 VARCHAR(30) NOT NULL DEFAULT '',
	ADRESSE2 VARCHAR(30) NOT NULL DEFAULT '',
	POSTNR DECIMAL(5,0) NOT NULL DEFAULT 0,
	POSTSTED VARCHAR(26) NOT NULL DEFAULT '',
	UNIQUE (FNR, KONTONR)
);

-- Registered bill payments waiting for their due date (MNS270RM writes, MNS246RM/MNS290RM read)
DROP TABLE IF EXISTS BETALING;
CREATE TABLE BETALING (
	BUNT VARCHAR(8) NOT NULL,                -- batch
	BUNTNR DECIMAL(8,0) NOT NULL,            -- batch no.
	LINJENR DECIMAL(8,0) NOT NULL,           -- line no. in the batch
	FNR DECIMAL(11,0) NOT NULL,
	KONTONR DECIMAL(5,0) NOT NULL,           -- payer's internal account no. (KONTO.KONTONR)
	MOTTAKER_KONTO DECIMAL(11,0) NOT NULL,   -- payee's bank account no.
	MOTTAKER_NAVN VARCHAR(30) NOT NULL,
	BELOP DECIMAL(13,2) NOT NULL,
	FORFALL DATE NOT NULL,                   -- due date
	KID VARCHAR(27) NOT NULL DEFAULT '',
	MELDING1 VARCHAR(40) NOT NULL DEFAULT '',
	MELDING2 VARCHAR(40) NOT NULL DEFAULT '',
	MELDING3 VARCHAR(40) NOT NULL DEFAULT '',
	KVITTERING CHAR(1) NOT NULL DEFAULT 'N', -- receipt wanted J/N
	REGISTRERT TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (BUNT, BUNTNR, LINJENR)
);

-- Standing orders (TYPE 'E', to a bank account; MNS200RM) and internal transfers (TYPE 'I', to an
-- internal account; MNS301RM), both listed by MNS246RM
DROP TABLE IF EXISTS OPPDRAG;
CREATE TABLE OPPDRAG (
	TYPE CHAR(1) NOT NULL,
	OPPDRAGSNR DECIMAL(4,0) NOT NULL,
	FNR DECIMAL(11,0) NOT NULL,
	FRA_KONTO DECIMAL(5,0) NOT NULL,         -- internal account no. paid from
	MOTTAKER_KONTO DECIMAL(11,0),            -- E: receiver's bank account no.
	MOTTAKER_NAVN VARCHAR(30),               -- E: receiver's name
	TIL_KONTO DECIMAL(5,0),                  -- I: internal account no. paid to
	MOTTAKER_FNR DECIMAL(11,0),              -- I: owner of TIL_KONTO
	BELOP DECIMAL(13,2) NOT NULL,
	NESTE_DATO DATE NOT NULL,                -- next payment date
	STOPPET CHAR(1) NOT NULL DEFAULT 'N',    -- 'N' active, 'J' stopped
	FREKVENS CHAR(1) NOT NULL DEFAULT 'M',   -- M monthly, B bi-monthly, K quarterly, T tertiary, H half-yearly, else yearly
	KID VARCHAR(27) NOT NULL DEFAULT '',
	MELDING1 VARCHAR(40) NOT NULL DEFAULT '',
	MELDING2 VARCHAR(40) NOT NULL DEFAULT '',
	MELDING3 VARCHAR(40) NOT NULL DEFAULT '',
	PRIMARY KEY (TYPE, OPPDRAGSNR)
);

INSERT INTO BETMOTTAKER (FNR, NAVN, KONTONR, ADRESSE1, POSTNR, POSTSTED) VALUES
	(12057512345, 'Nordlys Energi AS', 15035067423, 'Postboks 120', 5804, 'BERGEN'),
	(12057512345, 'Fjordnett Bredbånd AS', 15062246879, 'Postboks 77', 4001, 'STAVANGER'),
	(12057512345, 'Borettslaget Solsiden', 12540511223, 'Solsidevegen 4', 7030, 'TRONDHEIM'),
	(1028054321, 'Nordlys Energi AS', 15035067423, 'Postboks 120', 5804, 'BERGEN'),
	(1028054321, 'Vestby Idrettslag', 16052210937, 'Idrettsveien 2', 1540, 'VESTBY');

-- Kari's electricity bill, due in a week
INSERT INTO BETALING (BUNT, BUNTNR, LINJENR, FNR, KONTONR, MOTTAKER_KONTO, MOTTAKER_NAVN, BELOP, FORFALL, KID) VALUES
	('NETTBANK', 4711, 1, 12057512345, 10001, 15035067423, 'Nordlys Energi AS', 1249.50,
		CURDATE() + INTERVAL 7 DAY, '20250500123457');

INSERT INTO OPPDRAG (TYPE, OPPDRAGSNR, FNR, FRA_KONTO, MOTTAKER_KONTO, MOTTAKER_NAVN, TIL_KONTO, MOTTAKER_FNR,
		BELOP, NESTE_DATO, STOPPET, FREKVENS, MELDING1) VALUES
	-- Kari's monthly common costs, on the first of next month
	('E', 1201, 12057512345, 10001, 12540511223, 'Borettslaget Solsiden', NULL, NULL,
		6450.00, LAST_DAY(CURDATE()) + INTERVAL 1 DAY, 'N', 'M', 'Felleskostnader'),
	-- Kari's monthly saving from Brukskonto to Sparekonto, on the 25th of next month
	('I', 1301, 12057512345, 10001, NULL, NULL, 10002, 12057512345,
		2000.00, LAST_DAY(CURDATE()) + INTERVAL 25 DAY, 'N', 'M', '');
