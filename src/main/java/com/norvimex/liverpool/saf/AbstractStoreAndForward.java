package com.norvimex.liverpool.saf;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Keeps an in-RAM index of fixed 52-byte metadata records plus a data pointer; subclasses persist
 * them by overriding the file hooks.
 */
public abstract class AbstractStoreAndForward implements StoreAndForward {

    private static final Logger logger = Logger.getLogger(AbstractStoreAndForward.class);

    private String logTag = "[SAF]:";
    private ArrayList index = new ArrayList();
    private String indexFileName = "SAF.IDX";
    private String dataFileName = "SAF.DAT";
    private int nextIndex = 0;
    private int firstIndex = 0;
    private int nextDataPtr = 0;
    /**
     * Sequence numbers are slot positions offset by baseSeq: seq = slot + baseSeq, so with baseSeq
     * 1 slot 0 holds seq 1.
     */
    private int baseSeq = 1;
    private String filesPath;
    private boolean initialized = false;
    /**
     * Once no record is pending, the data pointer is rewound to 0 only after it reaches this many
     * bytes.
     */
    private int resetLimit = 2000000;

    public AbstractStoreAndForward(){
	super();
    }

    public AbstractStoreAndForward(String filesPath) throws Exception {

	super();
	this.filesPath = filesPath;

	init();
    }

    public void setFilesPath(String filesPath){
	this.filesPath = filesPath;
    }

    void init() throws Exception {

	//Con este metodo abre los archivos y carga el indice RAM con la info
	openFiles();
	logger.info(logTag + "*** SAF Inicializado ***");

	initialized = true;

    }

    private StoredObjectMetaData getMeta(SAFObject obj, int count) throws Exception{

	//Llenar la metadata con todos los datos necesarios
	StoredObjectMetaData meta = new StoredObjectMetaData();

	//El numero de secuencia es el indice real mas el indice virtual mas un numero de registro para procesamiento batch
	meta.setSequence(nextIndex + baseSeq + count);

	meta.setId(obj.getId());
	meta.setAction(obj.getAction());
	meta.setStatus(Status.PENDING);

	//Determinar el tipo de dato del SAFObject
	//Realizar la conversion a byte[] para almacenar en disco

	int dataType = 0;
	int dataLen = 0;

	if(obj.getData() instanceof String){

	    //En este caso se incluye el tamaño del string como tamaño del registro
	    dataType = 1;
	    dataLen = ((String) obj.getData()).getBytes().length;

	}
	else if (obj.getData() instanceof byte[]){

	    //En este caso se incluye el tamaño del arreglo como tamaño del registro
	    dataType = 2;
	    dataLen = ((byte[]) obj.getData()).length;

	}
	else if (obj.getData() instanceof Serializable){

	    //Se serializa el objeto
	    dataType = 3;

	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    ObjectOutputStream oos = new ObjectOutputStream(baos);
	    oos.writeObject(obj.getData());
	    oos.close();

	    byte[] data = baos.toByteArray();
	    dataLen = data.length;

	    // Serializable data is replaced by its serialized bytes, so the caller's object now holds
	    // a byte[] after saving.
	    obj.setData(data);

	}
	else{

	    //No es posible realizar la conversion al tipo de dato
	    if(obj.getData() != null){
		logger.warn(logTag + "Tipo de dato no soportado: " + obj.getData().getClass().getName());
		throw new Exception("INVALID_DATA_TYPE");
	    }
	    else{
		logger.warn(logTag + "Tipo de dato es Null");
		throw new Exception("NULL_DATA_TYPE");
	    }

	}

	//Definir el dataType de acuerdo al tipo usado (String, byte[] o SerizableObject)
	meta.setDataType(dataType);
	meta.setDataLength(dataLen);

	//Agregar el byte inicial del dato en el archivo
	meta.setDataOffset(nextDataPtr);
	meta.setExtraData(obj.getAdditionalInfo());

	return meta;
    }

    public synchronized StoredObjectMetaData save(SAFObject obj) throws Exception {

	logger.info("Save SAF: " + obj);
	if(!initialized){
	    throw new Exception("NOT_INITIALIZED");
	}

	//Llenar la metadata con todos los datos necesarios
	StoredObjectMetaData meta = getMeta(obj, 0);

	//Guardar la informacion en disco (metadata y datos)
	try{

	    // Both writes happen before the RAM index changes, so on a file error the index and
	    // counters stay as they were.
	    fileDataSave(meta, obj.getData());
	    fileIndexSave(meta, nextIndex);

	}
	catch(Exception e){

	    throw new Exception("FILE_ERROR", e);

	}

	//Agregar la metadata en indice RAM
	index.add(nextIndex, meta);

	logger.debug(logTag + "SAVE slot=" + nextIndex + " seq=" + meta.getSequence() + "  ID=" + meta.getId() + " action=" + meta.getAction() + " dataLen=" + meta.getDataLength() + " dataOff=" + meta.getDataOffset() + " dataType=" + meta.getDataType() + " extra=" + meta.getExtraData() + " DATA:\r\n" + obj.getData());

	//Incrementar el contador de numero de registro y el puntero a los datos
	nextIndex++;
	// Each record advances the data pointer by its length plus 52; example: 100 bytes at offset 0
	// put the next record at 152.
	nextDataPtr += meta.getDataLength() + StoredObjectMetaData.INDEX_RECLEN;

	return meta;
    }

    public synchronized StoredObjectMetaData[] saveMulti(SAFObject[] objects) throws Exception {

	for (int i = 0; i < objects.length; i++) {
	    logger.info("Agregando a SAF " + objects[i].toString());
	}

	if(!initialized){
	    throw new Exception("NOT_INITIALIZED");
	}

	//Llenar la metadata de todos los objetos a insertar con todos los datos necesarios
	StoredObjectMetaData[] metas = new StoredObjectMetaData[objects.length];
	for(int i = 0 ; i < objects.length ; i++){

	    // Each record gets count i so sequences in a batch are consecutive before nextIndex moves.
	    metas[i] = getMeta(objects[i], i);

	    //Guardar la informacion en disco (metadata y datos)
	    try{

		fileDataSave(metas[i], objects[i].getData());

	    }
	    catch(Exception e){

	        throw new Exception("FILE_ERROR", e);

	    }

	    //Incrementar el puntero a los datos
	    nextDataPtr += metas[i].getDataLength() + StoredObjectMetaData.INDEX_RECLEN;

	}

	//Guardar todos los indices juntos en el mismo buffer

	try{
	    // All index records are written at once starting at nextIndex, before any enters the RAM
	    // index.
	    fileIndexSave(metas, nextIndex);
	}
	catch(Exception e){

	    throw new Exception("FILE_ERROR", e);

	}

	for(int i = 0 ; i < objects.length ; i++){

	    //Agregar la metadata en indice RAM
	    index.add(nextIndex, metas[i]);

	    logger.debug(logTag + "SAVM slot=" + nextIndex + " seq=" + metas[i].getSequence() + "  ID=" + metas[i].getId() + " action=" + metas[i].getAction() + " dataLen=" + metas[i].getDataLength() + " dataOff=" + metas[i].getDataOffset() + " dataType=" + metas[i].getDataType() + " extra=" + metas[i].getExtraData() + " DATA:\r\n" + objects[i].getData());

	    //Incrementar el contador de numero de registro
	    nextIndex++;

	}

	return metas;

    }

    public synchronized Object get(int seq) throws Exception {

	if(!initialized){
	    throw new Exception("NOT_INITIALIZED");
	}

	try{

	    //Leer el objeto de acuerdo a la secuencia solicitada
	    int idx = seq - baseSeq;
	    // Relies on seq - baseSeq being a valid slot; an out-of-range seq throws and is wrapped as
	    // GET_PROCESS_ERROR.
	    StoredObjectMetaData meta = (StoredObjectMetaData) index.get(idx);

	    //Verificacion de sanidad
	    if(meta.getSequence() != seq){

		logger.warn(logTag + "GET Busca seq=" + seq + " en slot=" + idx + " encontrado:" + meta.getSequence());
		throw new Exception("GET_SEQ_ERROR");

	    }

	    //Optiene los bytes del archivo de datos
	    Object obj = getData(meta);

	    logger.debug(logTag + "GET  slot=" + idx + " seq=" + seq + "  ID=" + meta.getId() + " action=" + meta.getAction() + " dataLen=" + meta.getDataLength() + " dataOff=" + meta.getDataOffset() + " dataType=" + meta.getDataType() + " extra=" + meta.getExtraData() + " DATA:\r\n" + obj);

	    return obj;

	}
	catch(Exception e){
	    throw new Exception("GET_PROCESS_ERROR", e);
	}

    }

    public synchronized List get(Status status, String id, int action) {

	if(!initialized){
	    return null;
	}

	//Recorrer el indice para obtener las secuencias del estado solicitado
	boolean pend = false;
	ArrayList list = new ArrayList();
	// Scans only from firstIndex, which moves forward to the first pending slot, so resolved
	// records at the front are skipped later.
	for (int i = firstIndex; i < nextIndex; i++) {

	    StoredObjectMetaData meta = (StoredObjectMetaData)index.get(i);

	    //Avanzar el firstIndex si se encontro el primer pendiente
	    if(!pend && (meta.getStatus() == Status.PENDING)){

		firstIndex = i;
		pend = true;

	    }

	    //Verificar el estado de cada uno
	    if(meta.getStatus() == status && (id == null || meta.getId().equals(id)) && (action == Action.ALL || meta.getAction() == action)){
		list.add(meta);
	    }

	}

	//Resetear el archivo si e encontro que no hay pendientes y ya ha crecido mas de lo recomendado
	if(!pend && nextIndex > 0){
	    resetFiles();
	}

	return list;

    }

    public synchronized List get(Status status) {
	return get(status, null, Action.ALL);
    }

    public synchronized void updateStatus(int seq, Status status) throws Exception {

	if(!initialized){
	    throw new Exception("NOT_INITIALIZED");
	}

	//Guarda el nuevo estado del objeto seleccionado de acuerdo al numero de secuencia
	try{

	    //Leer el indice de acuerdo a la secuencia solicitada
	    int idx = seq - baseSeq;
	    StoredObjectMetaData meta = (StoredObjectMetaData)index.get(idx);

	    //Verificacion de sanidad
	    if(meta.getSequence() != seq){
		logger.warn(logTag + "UPDT Busca seq=" + seq + " en slot=" + idx + " encontrado:" + meta.getSequence());
		throw new Exception ("UPDT_SEQ_ERROR");

	    }

	    //Actualizar el estado para este ID
	    Status save = meta.getStatus();
	    // The file is touched only on a real change, and the RAM status is restored if the write
	    // fails.
	    if(status != save){

		meta.setStatus(status);
		try{
		    indexUpdate(meta, idx);
		}
		catch(Exception e){

		    meta.setStatus(save);

		    throw new Exception("UPDT_FILE_PROCESS_ERROR", e);

		}

	    }

	    logger.debug(logTag + "UPDT slot=" + idx + " seq=" + seq + "  ID=" + meta.getId() + " action=" + meta.getAction() + " status=" + save + " -> " + meta.getStatus());

	}
	catch(Exception e){
	    logger.warn(logTag + "UPDATE error seq=" + seq);
	    throw new Exception("UPDT_PROCESS_ERROR", e);
	}
    }

    public synchronized void updateRetries(int seq, int reintentos) throws Exception {

	if(!initialized){
	    throw new Exception("NOT_INITIALIZED");
	}

	//Guarda el nuevo numero de reintentos del objeto seleccionado de acuerdo al numero de secuencia
	try{

	    //Leer el indice de acuerdo a la secuencia solicitada
	    int idx = seq - baseSeq;
	    StoredObjectMetaData meta = (StoredObjectMetaData)index.get(idx);

	    //Verificacion de sanidad
	    if(meta.getSequence() != seq){
		logger.warn(logTag + "UPDT Busca seq=" + seq + " en slot=" + idx + " encontrado:" + meta.getSequence());
		throw new Exception ("UPDT_SEQ_ERROR");

	    }

	    int reintentosOld = meta.getRetries();

	    meta.setRetries(reintentos);
	    try{
		indexUpdate(meta, idx);
	    }
	    catch(Exception e){

		meta.setRetries(reintentosOld);

		throw new Exception("UPDT_FILE_PROCESS_ERROR", e);

	    }

	    logger.debug(logTag + "UPDT slot=" + idx + " seq=" + seq + "  ID=" + meta.getId() + " action=" + meta.getAction() + " reintentos=" + reintentos + " -> " + meta.getStatus());

	}
	catch(Exception e){
	    logger.warn(logTag + "UPDATE error seq=" + seq);
	    throw new Exception("UPDT_PROCESS_ERROR", e);
	}
    }

    protected boolean loadIndex(byte[] buff, boolean pend, int buffsize) {

	//Recorrer el buffer que se leyo del disco
	for(int ptr = 0 ; ptr < buffsize ; ptr+=StoredObjectMetaData.INDEX_RECLEN){

	    //Leer los datos de metadata extraidos del disco
	    StoredObjectMetaData meta = new StoredObjectMetaData();
	    meta.deserialize(buff, ptr);

	    //Checar si esta pendiente
	    if(meta.getStatus() == Status.PENDING){
		pend = true;
	    }

	    //Agregar la metadata en indice RAM
	    index.add(nextIndex, meta);

	    //Recuperar la base de secuencias de acuerdo a la ultima leida
	    baseSeq = meta.getSequence() - nextIndex;

	    //Avanzar el indice de registros
	    nextIndex++;

	    // firstIndex follows the end of the loaded records until the first pending one is found,
	    // then stays at that pending slot.
	    if(!pend){
		firstIndex = nextIndex;
	    }

	}

	return pend;

    }

    protected void openFiles() throws Exception {
	//Para ser sobreescrito por las clases que usan disco
    }

    protected void fileDataSave(StoredObjectMetaData meta, Object data) throws Exception {
	//Para ser sobreescrito por las clases que usan disco
    }

    protected void fileIndexSave(StoredObjectMetaData meta, int idx) throws Exception {
	//Para ser sobreescrito por las clases que usan disco
    }

    protected void fileIndexSave(StoredObjectMetaData[] meta, int idx) throws Exception {
	//Para ser sobreescrito por las clases que usan disco
    }

    protected void indexUpdate(StoredObjectMetaData meta, int idx) throws Exception {
	//Para ser sobreescrito por las clases que usan disco
    }

    protected Object getData(StoredObjectMetaData meta) throws Exception {
	//Para ser sobreescrito por las clases que usan disco
	return null;
    }

    void resetFiles() {

        if( nextDataPtr < resetLimit){
            return;
        }

        logger.info(logTag + "RESET archivo de datos largo=" + nextDataPtr);

	//Reiniciar el puntero de datos
	nextDataPtr = 0;

    }
    @Override
    public String getLogTag() {
	return logTag;
    }
    @Override
    public synchronized void setLogTag(String logTag) {
	this.logTag = logTag;
    }
    @Override
    public ArrayList getIndex() {
	return index;
    }

    public synchronized void setIndex(ArrayList index) {
	this.index = index;
    }

    public String getIndexFileName() {
	return indexFileName;
    }

    public void setIndexFileName(String indexFileName) {
	this.indexFileName = indexFileName;
    }

    public String getDataFileName() {
	return dataFileName;
    }

    public void setDataFileName(String dataFileName) {
	this.dataFileName = dataFileName;
    }

    public int getNextIndex() {
	return nextIndex;
    }

    public synchronized void setNextIndex(int nextIndex) {
	this.nextIndex = nextIndex;
    }

    public int getFirstIndex() {
	return firstIndex;
    }

    public void setFirstIndex(int firstIndex) {
	this.firstIndex = firstIndex;
    }

    public int getNextDataPtr() {
	return nextDataPtr;
    }

    public synchronized void setNextDataPtr(int nextDataPtr) {
	this.nextDataPtr = nextDataPtr;
    }

	public int getBaseSeq() {
	    return baseSeq;
	}

	public void setBaseSeq(int baseSeq) {
	    this.baseSeq = baseSeq;
	}

	public boolean isInitialized() {
	    return initialized;
	}

	public synchronized void setInitialized(boolean initialized) {
	    this.initialized = initialized;
	}

	public int getResetLimit() {
	    return resetLimit;
	}

	public void setResetLimit(int resetLimit) {
	    this.resetLimit = resetLimit;
	}

	public String getFilesPath() {
	    return filesPath;
	}

}
