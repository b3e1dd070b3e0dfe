#!/usr/bin/env bash
# Starts the program as the README does (mvn jetty:run) on a database it empties first (pos_smoke), checks that the
# first start made the mappings' database objects (the BUYLOG upload key), that it answers its first list, that its edit
# pages saved unchanged keep their rows (pages-keep-values.py), and that the scheduled card-balance snapshot
# (J25, which finds its folder through the web container's class loader) writes its file, then stops it.
# Exits non-zero when any of them fails.
set -u
cd "$(dirname "$0")/../../.."
port=8089
log=target/start-smoke.log
mkdir -p target
db=pos_smoke
rm -rf cardBalance
psql -h 127.0.0.1 -U postgres -d postgres -qc "drop database if exists $db" -c "create database $db" || exit 1
mvn -B -q jetty:run -Djetty.port=$port -Djdbc.url=jdbc:postgresql://127.0.0.1:5432/$db -Dadms.serverUrl=http://127.0.0.1:$port/ \
	"-Dpos.schedule.cardBalance.cron=*/5 * * * * *" > "$log" 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null; pkill -f "jetty.port=$port" 2>/dev/null' EXIT
ok=0
for i in $(seq 1 120); do
	if curl -sf "http://127.0.0.1:$port/posMealAction!getAll.action?pager.pageSize=20&pager.posStart=0" | grep -q '"total":'; then
		ok=1
		break
	fi
	sleep 2
done
[ $ok = 1 ] || { echo "start smoke: the program did not answer its meal list"; tail -30 "$log"; exit 1; }
[ "$(psql -h 127.0.0.1 -U postgres -d $db -tAc "select count(*) from pg_indexes where indexname = 'pos_transaction_upload_key'")" = 1 ] \
	|| { echo "start smoke: the first start made no pos_transaction_upload_key"; exit 1; }
python3 src/test/sh/pages-keep-values.py "http://127.0.0.1:$port/" $db || { tail -30 "$log"; exit 1; }
for i in $(seq 1 15); do
	ls cardBalance/*.txt >/dev/null 2>&1 && { echo "start smoke: ok"; exit 0; }
	sleep 2
done
echo "start smoke: no card-balance snapshot was written"
exit 1
