/*
 * Copies the app's SQLite database files whose names contain "invoice", together with signature
 * images kept under app-specific external storage, into an InvoiceBackup folder on shared external
 * storage, and copies them back on restore. Before copying, backup writes the settings held in
 * BusinessStorage, ConfigStorage and TaxStorage into the first LitePal Config row, so they travel
 * inside the database file. restoreConfig does the reverse, reading that row back into the three
 * storages. backup and restore return cold flows that emit progress strings and finish with "1";
 * both depend on the context stored by initContext.
 */
package com.seldevo.invoice.utils

import android.content.Context
import android.os.Environment
import com.seldevo.invoice.db.Config
import com.seldevo.invoice.model.Business
import com.seldevo.invoice.model.Tax
import com.seldevo.invoice.utils.storage.BusinessStorage
import com.seldevo.invoice.utils.storage.ConfigStorage
import com.seldevo.invoice.utils.storage.TaxStorage
import com.seldevo.storage.apply
import com.seldevo.storage.get
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.litepal.LitePal

class DbBackupUtil {
    /**
     * Set by initContext on the first call only; a context passed to a later backup or restore on
     * the same instance is ignored.
     */
    private var mContext: Context? = null
    /**
     * Root of the backup. Database copies are written straight into it, and restore lists and then
     * deletes it.
     */
    val path: String = Environment.getExternalStorageDirectory().absolutePath + File.separator + "InvoiceBackup" + File.separator
    /**
     * Subfolder of path that holds the signature image copies; restore skips it while copying
     * databases because it is a directory.
     */
    val sign: String = Environment.getExternalStorageDirectory().absolutePath + File.separator + "InvoiceBackup" + File.separator + "Sign" + File.separator

    companion object {
        /**
         * Returns without changing anything when the Config table has no rows. Otherwise only row
         * 0 is used, and every nullable text column is passed through getNotNullStr, so a null
         * logo is stored as "".
         */
        fun restoreConfig() {
            val list = LitePal.findAll(Config::class.java)
            if (list.isNullOrEmpty()) {
                return
            }
            // Elements of the Java list are platform-typed, so a null first element also ends the
            // restore here.
            val config = list[0] ?: return
            val business = Business(
                getNotNullStr(config.logo),
                getNotNullStr(config.name),
                getNotNullStr(config.ownerName),
                getNotNullStr(config.number),
                getNotNullStr(config.email),
                getNotNullStr(config.phone),
                getNotNullStr(config.mobile),
                getNotNullStr(config.website),
                getNotNullStr(config.address1),
                getNotNullStr(config.address2),
                getNotNullStr(config.address3)
            )
            // The default flag saved in the row travels with the business record.
            BusinessStorage.saveBusiness(business, config.isDefault)
            ConfigStorage::class.apply {
                mInvoiceNo = getNotNullStr(config.mInvoiceNo)
                mEstimateNo = getNotNullStr(config.mEstimateNo)
                mDateFormat = getNotNullStr(config.mDateFormat)
                mPaypalEmail = getNotNullStr(config.mPaypalEmail)
                mChecksPayable = getNotNullStr(config.mChecksPayable)
                mBankTransfer = getNotNullStr(config.mBankTransfer)
                mPaymentOther = getNotNullStr(config.mPaymentOther)
                mDefaultInvoiceNotes = getNotNullStr(config.mDefaultInvoiceNotes)
                mDefaultEstimateNotes = getNotNullStr(config.mDefaultEstimateNotes)
                mInvoiceTitle = getNotNullStr(config.mInvoiceTitle)
                mEstimateTitle = getNotNullStr(config.mEstimateTitle)
                mBusinessNumber = getNotNullStr(config.mBusinessNumber)
                mEmailMessage = getNotNullStr(config.mEmailMessage)
                mSymbol = getNotNullStr(config.mSymbol)
                mLocale = getNotNullStr(config.mLocale)
                mEyebrow = getNotNullStr(config.mEyebrow)
                mTemplate = getNotNullStr(config.mTemplate)
                mWatermark = getNotNullStr(config.mWatermark)
                mFontColor = getNotNullStr(config.mFontColor)
                // Numeric counters are copied unchanged; only the string fields need the null
                // guard.
                mCreateInvNum = config.mCreateInvNum
                mCreateEstNum = config.mCreateEstNum
                mCreateClientNum = config.mCreateClientNum
                mCreateItemNum = config.mCreateItemNum
                mEstToInvNum = config.mEstToInvNum
            }
            val tax = Tax()
            tax.type = config.mType
            tax.label = getNotNullStr(config.mLabel)
            // The rate was narrowed to Float when backed up, so widening it can change it
            // slightly: 0.1 becomes about 0.10000000149011612.
            tax.rate = config.mRate.toDouble()
            tax.inclusive = config.mInclusive
            TaxStorage.saveTax(tax)
        }

        /**
         * Turns null into ""; an empty string also returns "", and any other string is returned
         * unchanged.
         */
        fun getNotNullStr(str: String?): String {
            if (str == null || str.isEmpty()) {
                return ""
            }
            return str
        }
    }

    /**
     * Only the assignment is inside the class lock; once mContext is set, later contexts are not
     * stored.
     */
    private fun initContext(context: Context) {
        if (mContext == null) {
            synchronized(DbBackupUtil::class.java) {
                mContext = context
            }
        }
    }

    /**
     * mkdirs creates any missing parents. Because sign lies inside path, the second call would
     * create path as well if the first had not.
     */
    private fun createPath() {
        val pathFile = File(path)
        if (!pathFile.exists()) {
            pathFile.mkdirs()
        }
        if (!File(sign).exists()) {
            File(sign).mkdirs()
        }
    }

    /**
     * Copies each regular file from <external files dir>/Invoice/Sign into sign, keeping its file
     * name. If the folder is missing or empty, nothing is copied; subfolders are skipped.
     */
    private fun backupSign() {
        val dirPath = mContext?.getExternalFilesDir(null)?.absolutePath + File.separator + "Invoice" + File.separator + "Sign"
        val dir = File(dirPath)
        if (dir.exists()) {
            val files = dir.listFiles()
            if (files == null || files.isEmpty()) return
            for (file in files) {
                if (!file.isFile) continue
                val path = file.path
                val signFilePath = sign + FileUtils.obtainNameByPath(path)
                FileUtils.copyFile(path, signFilePath)
            }
        }
    }

    /**
     * Reverse of backupSign. The target Sign folder under the external files dir is created first,
     * so the copies have somewhere to go.
     */
    private fun restoreSign() {
        val dir = File(sign)
        if (dir.exists()) {
            val files = dir.listFiles()
            if (files == null || files.isEmpty()) {
                return
            }
            val signDir = mContext?.getExternalFilesDir(null)?.absolutePath + File.separator + "Invoice" + File.separator + "Sign" + File.separator
            FileUtils.makeRootDirectory(signDir)
            for (file in files) {
                if (!file.isFile) continue
                val path = file.path
                val signFilePath = signDir + FileUtils.obtainNameByPath(path)
                FileUtils.copyFile(path, signFilePath)
            }
        }
    }

    /**
     * Reuses the first Config row when one exists, so repeated backups update that single row
     * instead of adding rows; restoreConfig reads only index 0.
     */
    private fun backupConfig() {
        val list = LitePal.findAll(Config::class.java)
        val config = if (list.isNullOrEmpty()) {
            Config()
        } else {
            list[0]
        }
        // Each field below mirrors one that restoreConfig reads back, so the two lists must be
        // kept in step.
        config.isDefault = BusinessStorage.isDefault
        val business = BusinessStorage.obtainBusiness()
        config.logo = business.logo
        config.name = business.name
        config.ownerName = business.ownerName
        config.number = business.number
        config.email = business.email
        config.phone = business.phone
        config.mobile = business.mobile
        config.website = business.website
        config.address1 = business.address1
        config.address2 = business.address2
        config.address3 = business.address3
        config.mInvoiceNo = ConfigStorage::class.get { mInvoiceNo }
        config.mEstimateNo = ConfigStorage::class.get { mEstimateNo }
        config.mDateFormat = ConfigStorage::class.get { mDateFormat }
        config.mPaypalEmail = ConfigStorage::class.get { mPaypalEmail }
        config.mChecksPayable = ConfigStorage::class.get { mChecksPayable }
        config.mBankTransfer = ConfigStorage::class.get { mBankTransfer }
        config.mPaymentOther = ConfigStorage::class.get { mPaymentOther }
        config.mDefaultInvoiceNotes = ConfigStorage::class.get { mDefaultInvoiceNotes }
        config.mDefaultEstimateNotes = ConfigStorage::class.get { mDefaultEstimateNotes }
        config.mInvoiceTitle = ConfigStorage::class.get { mInvoiceTitle }
        config.mEstimateTitle = ConfigStorage::class.get { mEstimateTitle }
        config.mBusinessNumber = ConfigStorage::class.get { mBusinessNumber }
        config.mEmailMessage = ConfigStorage::class.get { mEmailMessage }
        config.mSymbol = ConfigStorage::class.get { mSymbol }
        config.mLocale = ConfigStorage::class.get { mLocale }
        config.mEyebrow = ConfigStorage::class.get { mEyebrow }
        config.mTemplate = ConfigStorage::class.get { mTemplate }
        config.mWatermark = ConfigStorage::class.get { mWatermark }
        config.mFontColor = ConfigStorage::class.get { mFontColor }
        config.mCreateInvNum = ConfigStorage::class.get { mCreateInvNum }
        config.mCreateEstNum = ConfigStorage::class.get { mCreateEstNum }
        config.mCreateClientNum = ConfigStorage::class.get { mCreateClientNum }
        config.mCreateItemNum = ConfigStorage::class.get { mCreateItemNum }
        config.mEstToInvNum = ConfigStorage::class.get { mEstToInvNum }
        val tax = TaxStorage.obtainTax()
        config.mType = tax.type
        config.mLabel = tax.label
        config.mRate = tax.rate.toFloat()
        config.mInclusive = tax.inclusive
        // Must run before the database files are copied, or the backup would carry stale settings.
        config.save()
    }

    /**
     * 备份数据库
     */
    suspend fun backup(context: Context): Flow<String> {
        // Nothing runs until the flow is collected, and each collection repeats the whole backup.
        return flow {
            initContext(context)
            createPath()
            backupSign()
            // Called before the copy loop so that the saved settings row is inside the copied
            // database file.
            backupConfig()
            L.d("XXX", path)
            val context = mContext
            if (context != null) {
                //获取/data/data/<application package>/databases/目录下的数据库名
                val list = context.databaseList()
                emit("共" + list.size + "个数据库文件，开始备份")
                for (name in list) {
                    // Case-insensitive name filter: "Invoice.db" and its journal file
                    // "invoice.db-journal" are copied, while a database named "webview.db" is not.
                    if (name.lowercase(Locale.getDefault()).contains("invoice")) {
                        emit("正在备份" + name + "数据库。。。")
                        //获得/data/data/<应用程序名>/databases下的数据库文件
                        val dbFile = context.getDatabasePath(name)
                        //将文件copy到sdcard上，即备份数据
                        val outFileName = path + name
                        // Creates the destination file before the output stream opens it.
                        FileUtils.makeNewFile(outFileName)
                        var input: FileInputStream? = null
                        var output: FileOutputStream? = null
                        try {
                            input = FileInputStream(dbFile)
                            output = FileOutputStream(outFileName)
                            // Copies in 2048-byte chunks and writes only len bytes each time, so a
                            // 5000-byte file goes out as 2048, 2048 and 904 bytes with no stale
                            // buffer data. read returns -1 at end of file.
                            val buffer = ByteArray(2048)
                            var len = input.read(buffer)
                            while (len != -1) {
                                output.write(buffer, 0, len)
                                len = input.read(buffer)
                            }
                            output.flush()
                            emit("" + name + "数据库备份完成。。。")
                        } catch (e: Exception) {
                            throw e
                        } finally {
                            // Runs on success and on failure, so both streams are closed before
                            // the exception travels to the collector.
                            try {
                                output?.close()
                                input?.close()
                            } catch (e: IOException) {
                                throw e
                            }
                        }
                    }
                }
                // Sent once, after every matching file is copied; it marks completion for the
                // collector.
                emit("1")
            } else {
                throw Exception("未定义Context")
            }
        }
    }

    /**
     * 恢复数据库
     */
    suspend fun restore(context: Context): Flow<String> {
        // Cold like backup: the signature and database copies run only when the flow is collected.
        return flow {
            initContext(context)
            createPath()
            // Signature images are restored before the database copies start.
            restoreSign()
            val context = mContext
            if (context != null) {
                // The listing holds both database copies and the Sign folder, so the count in the
                // next message includes directories: two databases plus Sign gives 3.
                val files = File(path).listFiles()
                if (files == null || files.isEmpty()) {
                    emit("0")
                    return@flow
                }
                emit("共" + files.size + "个数据库文件，开始还原")
                for (file in files) {
                    // Every file that is not a directory is restored, whatever its name, to the
                    // database path with the same file name.
                    if (file.isDirectory) continue
                    val targetFile = context.getDatabasePath(file.name)
                    // Removes the current database file before the copy replaces it; the result of
                    // delete is not checked.
                    targetFile.delete()
                    var input: FileInputStream? = null
                    var output: FileOutputStream? = null
                    try {
                        input = FileInputStream(file)
                        output = FileOutputStream(targetFile)
                        var read: Int
                        // Same chunked copy as in backup: 2048-byte reads, with only the bytes
                        // actually read written out.
                        val buffer = ByteArray(2048)
                        read = input.read(buffer)
                        while (read != -1) {
                            output.write(buffer, 0, read)
                            read = input.read(buffer)
                        }
                        output.flush()
                        emit("" + file.toString() + "数据库还原完成。。。")
                    } catch (e: Exception) {
                        throw e
                    } finally {
                        try {
                            output?.close()
                            input?.close()
                        } catch (e: IOException) {
                            throw e
                        }
                    }
                }
                // Waits one second, then passes the backup folder to FileUtils.deleteDir before
                // reporting completion.
                Thread.sleep(1000)
                FileUtils.deleteDir(path)
                // Final marker, sent only after every file has been copied and the backup folder
                // has been handed to deleteDir.
                emit("1")
            } else {
                throw Exception("未定义Context")
            }
        }
    }
}
