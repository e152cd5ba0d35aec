import com.norvimex.liverpool.saf.Action;
import com.norvimex.liverpool.saf.SAFComponents;
import com.norvimex.liverpool.saf.SAFObject;
import com.norvimex.liverpool.saf.StoreAndForward;
import com.norvimex.liverpool.saf.StoreAndForwardServiceImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Ejemplo: guarda un TLOG y un registro de journal en el SAF y los reenvia a EALTRANS y EJOURNAL.
 */
public class SafExample {

	public static void main(String[] args) throws Exception {
		// SaveTlogRule abre EALTRANS y EJOURNAL en el directorio de trabajo; se crean vacios
		new FileOutputStream("EALTRANS").close();
		new FileOutputStream("EJOURNAL").close();

		StoreAndForward saf = SAFComponents.getStoreAndForward();
		// The TLOG record is forwarded to EALTRANS and the journal record to EJOURNAL. Both stay
		// pending until forwardPending runs.
		saf.save(new SAFObject("T0001", Action.WRITE_TLOG, "TLOG 0001 VENTA 150.00".getBytes(), null));
		saf.save(new SAFObject("E0001", Action.WRITE_EJ, "EJ 0001 TICKET".getBytes(), null));

		StoreAndForwardServiceImpl service = new StoreAndForwardServiceImpl();
		System.out.println("Pendientes antes:   " + service.existenPendientes());
		// The files are read only after forwarding, so they show what forwardPending wrote into
		// the empty files created above.
		service.forwardPending();
		System.out.println("EALTRANS:           " + new String(Files.readAllBytes(new File("EALTRANS").toPath())));
		System.out.println("EJOURNAL:           " + new String(Files.readAllBytes(new File("EJOURNAL").toPath())));
		System.out.println("Pendientes despues: " + service.existenPendientes());
	}

}
